/*
 * Real-name verification page shown after login. initData reads a LoginResponse and a force flag
 * from the arguments, and the skip link is hidden when the flag is set. Confirm checks that both
 * fields are non-empty, sends them through LoginManager.certify and, on success, hands the saved
 * LoginResponse to PageContainerActivity.completeLogin. Skip finishes the login with the same
 * response without sending anything.
 */
package com.dorvolin.sdk.module.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;

/**
 * 标题：实名认证界面，非强制时可跳过
 */
public class CertificationFragement extends BaseFragment {

    private EditText realNameEdit;
    private EditText idCardEdit;
    private Button confirmButton;
    private TextView skipView;

    private LoginResponse loginResponse;
    /**
     * False when no arguments were set, so the page then shows the skip link.
     */
    private boolean isForce;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_certification");
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The same response is passed on unchanged by both the skip path and the confirm path.
            loginResponse = (LoginResponse) bundle.getSerializable("login_response");
            isForce = bundle.getBoolean("is_force");
        }
    }

    @Override
    protected void initViews() {
        realNameEdit = (EditText) findView("et_real_name");
        idCardEdit = (EditText) findView("et_id_card");
        confirmButton = (Button) findView("btn_confirm");
        skipView = (TextView) findView("tv_skip");
        skipView.setVisibility(isForce ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "实名认证";
    }

    @Override
    public void onClick(View v) {
        if (v == skipView) {
            ((PageContainerActivity) getActivity()).completeLogin(loginResponse);
        } else if (v == confirmButton) {
            String realName = realNameEdit.getText().toString().trim();
            String idCard = idCardEdit.getText().toString().trim();
            // The input is trimmed first, so fields holding only spaces count as empty and nothing
            // is sent.
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
                ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_certification_empty"));
                return;
            }
            LoginManager.getInstance().certify(getContext(), realName, idCard, new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse result) {
                    // The request finishes later on the main thread. By then the page may be
                    // detached, so getActivity returns null, or the activity may be closing; in
                    // either case the login is not completed.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((PageContainerActivity) getActivity()).completeLogin(loginResponse);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // The server's message is shown as is. When the server cannot be reached,
                    // LoginManager supplies its own network message.
                    ToastUtils.show(getContext(), message);
                }
            });
        }
    }
}
