/*
 * Phone-number login page: the user enters a phone number, asks LoginManager to send a
 * verification code, then logs in with the phone number and code, and the activity completes the
 * login through handleLoginResponse. After a code is sent, the send button becomes a per-second
 * countdown. If the view is destroyed during a countdown, the remaining milliseconds, the time of
 * saving and the phone number are written to preferences. restoreSavedState reads them back,
 * initViews refills the phone field and initListeners resumes the countdown, so restoreSavedState
 * has to run before those two.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.CountDownCallback;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.utils.ValidationUtils;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.PrefUtils;
import com.dorvolin.sdk.utils.ToastUtils;
import com.dorvolin.sdk.utils.VercodeCountDownTimer;

public class PhoneLoginFragment extends BaseFragment {

    private EditText  phoneEdit;
    private EditText  vercodeEdit;
    private Button    sendVercodeButton;
    private Button    loginButton;
    /**
     * Countdown that drives the send button. It stays null until a code is sent or a saved
     * countdown is resumed, and onDestroyView cancels it.
     */
    private VercodeCountDownTimer										vercodeTimer;
    /**
     * Milliseconds left when the countdown was last saved, plus the wall-clock time of that save.
     * Both are loaded in restoreSavedState, and the remaining time is found by subtracting the
     * time elapsed since the save.
     */
    private Long 		vercodeLeftTime;
    private Long				vercodeSaveTime;
    /**
     * Phone number restored only while the saved countdown still has more than one second left;
     * initViews writes it back into the phone field.
     */
    private String							savedPhone;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_phone_login");
    }

    @Override
    protected void initViews() {
        phoneEdit = (EditText) findView("et_phone");
        vercodeEdit = (EditText) findView("et_vercode");
        sendVercodeButton = (Button) findView("btn_send_vercode");
        loginButton = (Button) findView("btn_login");
		if(!TextUtils.isEmpty(savedPhone)) {
			phoneEdit.setText(savedPhone);
		}
    }

	@Override
	protected void restoreSavedState() {
		// 恢复验证码剩余时间
		vercodeLeftTime = PrefUtils.getLong(getContext(), "vercode_left_time");
		vercodeSaveTime = PrefUtils.getLong(getContext(), "vercode_save_time");
		// Remaining time is the saved left time minus the time since saving. For example, 30000
		// saved and the page reopened 12000 ms later leaves 18000, so the phone is restored.
		// Reopened 29500 ms later leaves 500, which is not over one second, so the saved phone is
		// wiped instead.
		if (vercodeLeftTime - (System.currentTimeMillis() - vercodeSaveTime) > 1000) {
			savedPhone = PrefUtils.getString(getContext(), "vercode_phone_num");
		} else {
			// 验证码已过期，清空保存的手机号
			PrefUtils.putString(getContext(), "vercode_phone_num", "");
		}
	}

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
        sendVercodeButton.setOnClickListener(this);
		// Button文字倒计时
		long elapsed = System.currentTimeMillis() - vercodeSaveTime;
		// Same one-second threshold as restoreSavedState, recomputed with the current clock. With
		// 18000 ms remaining the timer starts at 18000 and the button first shows 18s.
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
					// When a resumed countdown runs out, the saved phone number is cleared so the
					// next opening does not refill it.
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
		return "手机登录";
	}

	@Override
	public void onClick(View v) {
		if (v == sendVercodeButton) {
			// The number is trimmed before validation and before sending. An invalid number only
			// shows a toast and sends no request.
			String phoneNum = phoneEdit.getText().toString().trim();
			// 校验手机号格式
			if (!ValidationUtils.isPhoneValid(getContext(), phoneNum)) {
				ToastUtils.show(getContext(),
						ResourceUtils.getString(getContext(), "com_dorvolin_toast_phone_error"));
				return;
			} else {
				LoginManager.getInstance().sendVercode(getContext(),
						phoneNum, "phone_login",new LoginCallback() {
						            // 发送验证码成功后的回调
							@Override
							public void onSuccess(BaseResponse response) {
											// 显示“发送验证码成功”
								ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_send_vercdoe"));
                                // Each successful send starts a fresh 60-second countdown that
                                // disables the button, and the timer field now refers to this new
                                // timer.
                                vercodeTimer = new VercodeCountDownTimer(getContext(), 60000L, 1000,
                                        new CountDownCallback() {

                                            @Override
                                            public void onStart() {
                                                sendVercodeButton.setEnabled(false);
                                                sendVercodeButton.setText("60s");
                                            }

                                            @Override
                                            public void onTick(long leftTime) {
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

			}
		} else if (v == loginButton) {
			String phoneNum = phoneEdit.getText().toString().trim();
			// 校验手机号格式
			if (!ValidationUtils.isPhoneValid(getContext(), phoneNum)) {
				ToastUtils.show(getContext(),
						ResourceUtils.getString(getContext(), "com_dorvolin_toast_phone_error"));
				return;
			}

			// The phone number is validated first, so an invalid number is reported before a
			// missing code; the code itself is only checked for emptiness.
			String vercode = vercodeEdit.getText().toString().trim();
			// 校验验证码
			if (TextUtils.isEmpty(vercode)) {
				ToastUtils.show(getContext(),
						ResourceUtils.getString(getContext(), "com_dorvolin_toast_vercode_error"));
				return;
			} else {
				// 发起请求，调用登录接口
				LoginManager.getInstance().phoneLogin(getContext(),
						phoneNum, vercode, new LoginCallback() {

							@Override
							public void onSuccess(BaseResponse response) {
								// The response is cast to LoginResponse, and the user name and
								// password it carries are passed to the activity together with
								// false.
								LoginResponse loginResponse = (LoginResponse) response;

								// Activity可能已被销毁
								if (getActivity() != null
										&& !getActivity().isFinishing()) {
									((PageContainerActivity) getActivity())
											.handleLoginResponse(loginResponse, loginResponse.getUserName(),
													loginResponse.getPassword(), false);
								}

							}

							@Override
							public void onFailure(int errorCode, String message) {
								ToastUtils.show(getContext(), message);
							}
						});
			}


		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 保存验证码剩余时间
		if (vercodeTimer != null && vercodeTimer.getLeftTime() > 1000) {
			// A countdown is saved only when more than one second remains, along with the current
			// time, so restoreSavedState can subtract the time the page was closed.
			PrefUtils.putLong(getContext(),
					"vercode_left_time", vercodeTimer.getLeftTime());
			// 保存当前时间
			PrefUtils.putLong(getContext(), "vercode_save_time",
					System.currentTimeMillis());
			// 保存手机号
			String phoneNum = phoneEdit.getText().toString().trim();
			// An empty phone field leaves any phone number saved earlier in place.
			if (!TextUtils.isEmpty(phoneNum)) {
				PrefUtils.putString(getContext(), "vercode_phone_num", phoneNum);
			}

		}
		// 停止倒计时，再次打开页面时按保存的剩余时间继续
		if (vercodeTimer != null) {
			vercodeTimer.cancel();
		}
	}
}
