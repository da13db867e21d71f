/*
 * Second step of password retrieval. It takes the phone number, checked code and user name that
 * the first step passes as arguments, shows a tip naming the user, and on confirm sends a
 * reset-password request with the new password. On success the new password is stored through
 * AccountStore, the same store the quick-login page reads, and the page switches to account login
 * with the returned user name.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.ResetPwdResponse;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.utils.AccountStore;
import com.dorvolin.sdk.utils.ValidationUtils;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;

/**
 * 找回密码设置新密码的页面
 */
public class RetrievePwd2Fragment extends BaseFragment {
	private String				phoneNum;
	private String				vercode;
	private String				userName;
	/**
	 * Argument keys shared with RetrievePwdFragment, which fills the bundle before switching here.
	 */
	public static final String	KEY_PHONE_NUM	= "phone_num";
	public static final String	KEY_VERCODE		= "vercode";
	public static final String	KEY_USERNAME	= "username";
	
	private EditText			newPwdEdit;
	private TextView			tipsView;
	private Button				confirmButton;
	
	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_retrieve_pwd2");
	}
	
	@Override
	protected void initViews() {
		newPwdEdit = (EditText) findView("et_pwd");
		tipsView = (TextView) findView("tv_tips");
		confirmButton = (Button) findView("btn_confirm");
		
		// tips包含html标签，使用Html.fromHtml进行转换
		String tips = String.format(ResourceUtils.getString(getContext(), "com_dorvolin_retrieve_pwd_tips"), userName);
		tipsView.setText(Html.fromHtml(tips));
	}
	
	@Override
	protected void restoreSavedState() {
		// Without arguments, the phone number, code and user name all stay null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			phoneNum = bundle.getString(KEY_PHONE_NUM);
			vercode = bundle.getString(KEY_VERCODE);
			userName = bundle.getString(KEY_USERNAME);
		}
	}
	
	@Override
	protected void initListeners() {
		confirmButton.setOnClickListener(this);
	}
	
	@Override
	public String getTitle() {
		return "找回密码-设置新密码";
	}
	
	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			final String password = newPwdEdit.getText().toString().trim();
			// 校验密码格式
			if (!ValidationUtils.isPasswordValid(getContext(), password)) {
				ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_pwd_error"));
			} else {
				// 发起修改密码请求
				LoginManager.getInstance().resetPassword(getContext(), phoneNum, vercode,
						password, new LoginCallback() {
							
							@Override
							public void onSuccess(BaseResponse response) {
									ResetPwdResponse resetPwdResponse = (ResetPwdResponse) response;
									// 把密码保存在本地
									if (!TextUtils.isEmpty(resetPwdResponse.getUserName()) && !TextUtils.isEmpty(password)) {
										AccountStore.saveAccount(getContext(), resetPwdResponse.getUserName(), password);
									}
									// “修改密码成功”
									// 跳转到登录界面，并填充用户名
									ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_change_pwd_success"));
									AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
									Bundle bundle = new Bundle();
									bundle.putString(AccountLoginFragment.USER_NAME_KEY,
											resetPwdResponse.getUserName());
									// The account-login page is created with
									// setBackVisible(false), and its arguments carry only the user
									// name.
									accountLoginFragment.setBackVisible(false);
									accountLoginFragment.setArguments(bundle);
									switchFragment(accountLoginFragment,
											"account_login_tag", false);
							}
							
							@Override
							public void onFailure(int errorCode, String message) {
								ToastUtils.show(getContext(), message);
							}
						});
			}
		}
	}
}
