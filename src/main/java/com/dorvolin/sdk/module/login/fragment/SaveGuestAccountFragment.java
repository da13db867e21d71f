/*
 * Shows a new guest the user name and password from the LoginResponse passed in the arguments. On
 * confirm it finishes the login with that same response through
 * PageContainerActivity.completeLogin.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.utils.ResourceUtils;

/**
 * 标题：提醒游客保存新账号和密码的界面
 */
public class SaveGuestAccountFragment extends BaseFragment {

    public static final String LOGIN_RESPONSE_KEY = "login_response";

    private Button confirmButton;
    private LoginResponse loginResponse;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_save_guest_account");
    }

    @Override
    protected void initData() {
        // Arguments carrying the response must be set before the page is shown, since initViews
        // reads the response right after this.
        loginResponse = (LoginResponse) getArguments().getSerializable(LOGIN_RESPONSE_KEY);
    }

    @Override
    protected void initViews() {
        ((TextView) findView("tv_user_name")).setText("账号：" + loginResponse.getUserName());
        ((TextView) findView("tv_password")).setText("密码：" + loginResponse.getPassword());
        confirmButton = (Button) findView("btn_confirm");
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "保存游客账号";
    }

    @Override
    public void onClick(View v) {
        // The login is completed, and the result reaches the game, only when confirm is pressed.
        if (v == confirmButton) {
            ((PageContainerActivity) getActivity()).completeLogin(loginResponse);
        }
    }
}
