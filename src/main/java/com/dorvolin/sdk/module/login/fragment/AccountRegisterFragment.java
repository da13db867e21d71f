/*
 * Registers a new account from a name, a password and accepted terms. It then logs in through
 * PageContainerActivity.handleLoginResponse with the typed credentials, so they are stored.
 * initData reads optional prefilled credentials from the arguments, which ChooseLoginFragment
 * supplies after a guest request, and initViews writes them into the fields. The terms link pushes
 * a WebViewFragment with the agreement page.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.module.common.fragment.WebViewFragment;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;
import com.dorvolin.sdk.utils.ValidationUtils;

/**
 *  标题：普通账号注册界面
 * 
 */
public class AccountRegisterFragment extends BaseFragment {

    /**
     * Argument keys for the prefilled user name and password; ChooseLoginFragment fills them from
     * a GuestAccountResponse.
     */
    public static final String QUICK_REGISTER_USERNAME_KEY = "quick_register_username";
    public static final String QUICK_REGISTER_PWD_KEY = "quick_register_pwd";

    private EditText accountEdit;
    private EditText pwdView;
    private CheckBox pwdSwitch;
    private Button registerButton;
    private CheckBox termCheck;
    private TextView termView;

    //终端用户允许协议的标志：true为允许，false为不允许
    private boolean termAccepted = true;
    /**
     * Empty by default, so the fields are blank without arguments. When arguments exist, initData
     * overwrites both, and a missing key then yields null.
     */
    private String defaultUserName = "";
    private String defaultPwd = "";

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_account_register");
    }

    @Override
    protected void initViews() {
        // The default values written below hold argument values only if initData ran before this
        // method.
        accountEdit = (EditText) findView("et_account");
        pwdView = (EditText) findView("et_pwd");
        pwdSwitch = (CheckBox) findView("cb_pwd_switch");
        registerButton = (Button) findView("btn_register");
        termCheck = (CheckBox) findView("cb_term");
        termView = (TextView) findView("tv_term");

        //初始化加载用户名和密码默认值
        accountEdit.setText(defaultUserName);
        pwdView.setText(defaultPwd);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            defaultUserName = bundle.getString(QUICK_REGISTER_USERNAME_KEY);
            defaultPwd = bundle.getString(QUICK_REGISTER_PWD_KEY);
        }
    }

    @Override
    protected void initListeners() {
        registerButton.setOnClickListener(this);
        termView.setOnClickListener(this);
        pwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same flip as on the login page: the checkbox state is not read, only the
                // current transformation.
                TransformationMethod pwdTransformation = pwdView.getTransformationMethod();
                if (PasswordTransformationMethod.getInstance() == pwdTransformation) {
                    pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        termCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // termAccepted follows the checkbox from its first change; until then it keeps its
                // initial true.
                termAccepted = isChecked;
            }
        });
    }

    @Override
    public String getTitle() {
        return "普通账号注册";
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            final String account = accountEdit.getText().toString().trim();
            final String password = pwdView.getText().toString().trim();

            // Checks run in the order account, password, terms. The first failure shows its toast
            // and stops, so a request is sent only when all three pass.
            if (!ValidationUtils.isValidAccount(getContext(), account)) {
                ToastUtils.showToast(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_account_error"));
                return;
            }

            if (!ValidationUtils.isValidPwd(getContext(), password)) {
                ToastUtils.showToast(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_pwd_error"));
                return;
            }

            if (!termAccepted) {
                ToastUtils.showToast(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_remind_read_term"));
                return;
            }
            LoginManager.getInstance().register(getContext(), account, password, "", "0", new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse result) {
                    final LoginResponse loginData = (LoginResponse) result;
                    // A response arriving after detach or during finishing is dropped, as on the
                    // login page.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((PageContainerActivity) getActivity()).handleLoginResponse(loginData, account, password, false);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // The failure message is shown as received, and the form stays filled.
                    ToastUtils.showToast(getContext(), message);
                }
            });
        } else if (v == termView) {
            // The agreement is opened as another page in this activity's fragment stack.
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString(WebViewFragment.WEB_URL_KEY, "https://user.example/terms/agreement.html");
            fragment.setArguments(bundle);
            pushFragment(fragment, "webview_tag");
        }
    }

}
