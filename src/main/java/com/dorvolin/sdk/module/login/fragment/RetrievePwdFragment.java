/*
 * First step of password retrieval. It sends a code to the phone number through
 * LoginManager.sendRetrieveVercode and keeps the user name returned with it. On confirm it checks
 * the code with checkVercode, then moves to RetrievePwd2Fragment with the phone number, code and
 * user name. It uses the same one-second countdown save-and-resume as the phone login page and the
 * same preference keys, so a countdown saved by one page is resumed by the other; this page also
 * saves and restores the user name. A link fetches an online-service address and opens it in
 * WebViewFragment.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.CountDownCallback;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.RetrievePwdResponse;
import com.dorvolin.sdk.net.api.response.OnlineServiceResponse;
import com.dorvolin.sdk.module.common.fragment.WebViewFragment;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.utils.ValidationUtils;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.PrefUtils;
import com.dorvolin.sdk.utils.ToastUtils;
import com.dorvolin.sdk.utils.VercodeCountDownTimer;
import com.dorvolin.sdk.utils.LogUtils;

public class RetrievePwdFragment extends BaseFragment {
	private Button					sendVercodeButton;
	private EditText				phoneEdit;
	private EditText				vercodeEdit;
	private Button					confirmButton;
	private TextView				onlineServiceView;
	// 验证码剩余时间
	private Long					vercodeLeftTime;
	// 保存验证码剩余时间时的时刻
	private Long					vercodeSaveTime;
	private VercodeCountDownTimer	vercodeTimer;
	private String				savedPhone;
	/**
	 * User name taken from the send-code response, or restored from preferences while a saved
	 * countdown is still running; it is passed on to the next step.
	 */
	private String userName;

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_retrieve_pwd");
	}

	@Override
	protected void initViews() {
		phoneEdit = (EditText) findView("et_phone");
		vercodeEdit = (EditText) findView("et_vercode");
		sendVercodeButton = (Button) findView("btn_send_vercode");
		confirmButton = (Button) findView("btn_confirm");
		onlineServiceView = (TextView) findView("tv_online_service");
		// 如果需要填充手机号
		if(!TextUtils.isEmpty(savedPhone)) {
			phoneEdit.setText(savedPhone);
		}
	}
	
	@Override
	protected void restoreSavedState() {
		// 恢复验证码剩余时间
		vercodeLeftTime = PrefUtils.getLong(getContext(), "vercode_left_time");
		vercodeSaveTime = PrefUtils.getLong(getContext(), "vercode_save_time");
		// If the saved left time minus the time since saving is more than one second, both the
		// phone number and the user name are restored. Otherwise both are cleared.
		if (vercodeLeftTime - (System.currentTimeMillis() - vercodeSaveTime) > 1000) {
			savedPhone = PrefUtils.getString(getContext(), "vercode_phone_num");
			userName = PrefUtils.getString(getContext(), "vercode_user_name");
		} else {
			// 验证码已过期，清空保存的手机号和用户名
			PrefUtils.putString(getContext(), "vercode_phone_num", "");
			PrefUtils.putString(getContext(), "vercode_user_name", "");
		}
	}

	@Override
	protected void initListeners() {
		confirmButton.setOnClickListener(this);
		sendVercodeButton.setOnClickListener(this);
		onlineServiceView.setOnClickListener(this);
		// Button文字倒计时
		long elapsed = System.currentTimeMillis() - vercodeSaveTime;
		// Recomputed against the current clock. For example, 45000 ms saved and the page reopened
		// 5000 ms later starts a 40000 ms timer showing 40s.
		if (vercodeLeftTime - elapsed > 1000) {
			final long remainingMillis = vercodeLeftTime - elapsed;
			vercodeTimer = new VercodeCountDownTimer(getContext(), remainingMillis, 1000, new CountDownCallback() {

				@Override
				public void onStart() {
					sendVercodeButton.setEnabled(false);
					sendVercodeButton.setText(remainingMillis / 1000 + "s");
				}

				@Override
				public void onTick(long leftTime) {
					sendVercodeButton.setText(leftTime / 1000 + "s");
				}

				@Override
				public void onFinish() {
					// When a resumed countdown ends, only the saved phone number is cleared here;
					// the saved user name is not touched.
					sendVercodeButton.setEnabled(true);
					sendVercodeButton.setText(ResourceUtils.getString(getContext(), "com_dorvolin_btn_vercode"));
					// 清空保存的手机号
					PrefUtils.putString(getContext(), "vercode_phone_num", "");
				}
			});
			vercodeTimer.start();
		} else {
			// 清空保存的手机号
			PrefUtils.putString(getContext(), "vercode_phone_num", "");
		}
		
	}

	@Override
	public String getTitle() {
		return "找回密码-手机号验证码";
	}

	@Override
	public void onClick(View v) {
		if (v == sendVercodeButton) {
			String phoneNum = phoneEdit.getText().toString().trim();
			// 校验手机号格式
			if (!ValidationUtils.isPhoneValid(getContext(), phoneNum)) {
				ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_phone_error"));
				return;
			}
			// 发起验证码请求
			LoginManager.getInstance().sendRetrieveVercode(getContext(), phoneNum, new LoginCallback() {
				
				@Override
				public void onSuccess(BaseResponse response) {
					RetrievePwdResponse retrievePwdResponse = (RetrievePwdResponse) response;
					// 将用户名保存
					userName = retrievePwdResponse.getUserName();
					// 显示“发送验证码成功”
					ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_send_vercdoe"));
					// 把发送按钮变成倒计时读秒
					vercodeTimer = new VercodeCountDownTimer(getContext(), 60000L, 1000, new CountDownCallback() {
						
						@Override
						public void onStart() {
							sendVercodeButton.setEnabled(false);
							sendVercodeButton.setText("60s");
						}
						
						@Override
						public void onTick(long leftTime) {
							LogUtils.e("验证码：" + leftTime);
							sendVercodeButton.setText(leftTime / 1000 + "s");
						}
						
						@Override
						public void onFinish() {
							sendVercodeButton.setEnabled(true);
							sendVercodeButton.setText(ResourceUtils.getString(getContext(), "com_dorvolin_btn_vercode"));
						}
					});
					vercodeTimer.start();
				}
				
				@Override
				public void onFailure(int errorCode, String message) {
					ToastUtils.show(getContext(), message);
				}
			});
		} else if (v == confirmButton) {
			final String phoneNum = phoneEdit.getText().toString().trim();
			// 校验手机号格式
			if (!ValidationUtils.isPhoneValid(getContext(), phoneNum)) {
				ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_phone_error"));
				return;
			}
			
			// The code is only checked for emptiness here; the server check decides whether the
			// flow moves to the next step.
			final String vercode = vercodeEdit.getText().toString().trim();
			// 校验验证码
			if (TextUtils.isEmpty(vercode)) {
				ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_vercode_error"));
			} else {
				// 发起验证码校验
				LoginManager.getInstance().checkVercode(getContext(), phoneNum, vercode, new LoginCallback() {
					
					@Override
					public void onSuccess(BaseResponse response) {
						// 成功后，跳转到找回密码设置新密码的页面
						RetrievePwd2Fragment retrievePwd2Fragment = new RetrievePwd2Fragment();
						Bundle bundle = new Bundle();
						bundle.putString(RetrievePwd2Fragment.KEY_PHONE_NUM, phoneNum);
						bundle.putString(RetrievePwd2Fragment.KEY_VERCODE, vercode);
						bundle.putString(RetrievePwd2Fragment.KEY_USERNAME, userName);
						retrievePwd2Fragment.setBackVisible(false);
						retrievePwd2Fragment.setArguments(bundle);
						switchFragment(retrievePwd2Fragment,
								"retrieve_pwd2_tag", false);
					}
					
					@Override
					public void onFailure(int errorCode, String message) {
						ToastUtils.show(getContext(), message);
					}
				});
			}
		} else if (v == onlineServiceView) {
			// 请求在线客服地址
			LoginManager.getInstance().getOnlineService(getContext(), new LoginCallback() {
				
				@Override
				public void onSuccess(BaseResponse response) {
					OnlineServiceResponse onlineServiceResponse = (OnlineServiceResponse) response;
					// 跳转到WebView页面
					if (!TextUtils.isEmpty(onlineServiceResponse.getServiceUrl())) {
						WebViewFragment webViewFragment = new WebViewFragment();
						Bundle bundle = new Bundle();
						bundle.putString(WebViewFragment.WEB_URL_KEY, onlineServiceResponse.getServiceUrl());
						webViewFragment.setArguments(bundle);
						switchFragment(webViewFragment, "webview_tag");
					} else {
						LogUtils.e("在线客服链接为空");
					}
				}
				
				@Override
				public void onFailure(int errorCode, String message) {
					ToastUtils.show(getContext(), message);
				}
			});
		}
	}
	
	// 关闭页面时，保存验证码剩余时间等信息
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 保存验证码剩余时间
		if (vercodeTimer != null && vercodeTimer.getLeftTime() > 1000) {
			PrefUtils.putLong(getContext(), "vercode_left_time", vercodeTimer.getLeftTime());
			// 保存当前时间
			PrefUtils.putLong(getContext(), "vercode_save_time", System.currentTimeMillis());
			// 保存手机号
			String phoneNum = phoneEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(phoneNum)) {
				PrefUtils.putString(getContext(), "vercode_phone_num", phoneNum);
			}
			// 保存用户名
			if (!TextUtils.isEmpty(userName)) {
				PrefUtils.putString(getContext(), "vercode_user_name", userName);
			}
		}
		// 停止倒计时，再次打开页面时按保存的剩余时间继续
		if (vercodeTimer != null) {
			vercodeTimer.cancel();
		}
	}
}
