/*
 * Signs in with an account name and password, offering stored accounts as completions in the
 * account field. initData reads the stored name-to-password map and an optional initial user name,
 * and initViews uses both to fill the field and attach the dropdown adapter. Picking a suggestion
 * fills in its stored password. The login button validates both fields and passes a successful
 * response, with the typed credentials, to PageContainerActivity.handleLoginResponse.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.utils.AccountStore;
import com.dorvolin.sdk.utils.LogUtils;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;
import com.dorvolin.sdk.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标题：普通账号登录界面
 *
 */
public class AccountLoginFragment extends BaseFragment {

    /**
     * Argument key whose string, when non-empty, is written into the account field as the page is
     * built.
     */
    public static final String USER_NAME_KEY = "user_name";

    private TextView retrievePwdView;
    private TextView registerView;
    private AutoCompleteTextView accountView;
    private EditText pwdView;
    private CheckBox pwdSwitch;
    private Button loginButton;

    /**
     * Account names taken from the keys of accountMap. It stays null when no accounts are stored,
     * and then no dropdown adapter is set.
     */
    private List accountList;
    /**
     * Stored account name mapped to its password, as read from AccountStore; onItemClick looks
     * passwords up here.
     */
    private Map<String, String> accountMap;
    private String initialUserName;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_account_login");
    }

    @Override
    protected void initViews() {
        retrievePwdView = (TextView) findView("tv_retrieve_pwd");
        registerView = (TextView) findView("tv_register");
        accountView = (AutoCompleteTextView) findView("actv_account");
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the screen with a full-screen
        // extract editor, for example in landscape.
        accountView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        pwdView = (EditText) findView("et_pwd");
        pwdView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        pwdSwitch = (CheckBox) findView("cb_pwd_switch");
        loginButton = (Button) findView("btn_login");

        // accountList and initialUserName are only assigned in initData, so suggestions and the
        // prefilled name appear only if initData has already run.
        if (accountList != null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), ResourceUtils.getLayoutId(getContext(), "com_dorvolin_layout_listview_item"), accountList);
            accountView.setAdapter(arrayAdapter);
            arrayAdapter.setDropDownViewResource(ResourceUtils.getDrawableId(getContext(),"com_dorvolin_btn_bg_pressed"));
        }

        //若initialUserName不为空，则将该用户名自动填入用户名输入框
        if (!TextUtils.isEmpty(initialUserName)) {
            accountView.setText(initialUserName);
        }
    }

    @Override
    protected void initData() {
        accountMap = AccountStore.getAccounts(getContext());
        // A null or empty map leaves accountList null. Otherwise the list holds the map's keys in
        // the map's iteration order, for example two stored accounts give a two-item dropdown.
        if (accountMap != null && accountMap.size() > 0) {
            accountList = new ArrayList(accountMap.size());
            for (String account : accountMap.keySet()) {
                accountList.add(account);
            }
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            initialUserName = bundle.getString(USER_NAME_KEY);
        }
    }

    @Override
    protected void initListeners() {
        registerView.setOnClickListener(this);
        retrievePwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logDebug("-------》 单击position = " + position);
                // The chosen suggestion text is used as the key into accountMap, and its stored
                // password replaces whatever was typed.
                String account = parent.getItemAtPosition(position).toString();
                String pwd = accountMap.get(account);
                pwdView.setText(pwd);
            }
        });
        pwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is not read. The current transformation is flipped instead: a masked
                // field becomes visible, and anything else becomes masked.
                TransformationMethod pwdTransformation = pwdView.getTransformationMethod();
                if (PasswordTransformationMethod.getInstance() == pwdTransformation) {
                    pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "普通账号登录";
    }

    @Override
    public void onClick(View v) {
        if (v == retrievePwdView) {
            RetrievePwdFragment retrievePwdFragment = new RetrievePwdFragment();
            pushFragment(retrievePwdFragment, "retrieve_pwd_tag");
        } else if (v == registerView) {
            AccountRegisterFragment registerFragment = new AccountRegisterFragment();
            pushFragment(registerFragment, "account_register_tag");
        } else if (v == loginButton) {
            // Both values are trimmed, so surrounding spaces are neither validated nor sent. The
            // account is checked before the password, and the first failure shows its own toast
            // and stops before any request.
            final String account = accountView.getText().toString().trim();
            final String password = pwdView.getText().toString().trim();

            if (!ValidationUtils.isValidAccount(getContext(), account)) {
                ToastUtils.showToast(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_account_error"));
                return;
            }

            if (!ValidationUtils.isValidPwd(getContext(), password)) {
                ToastUtils.showToast(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_toast_pwd_error"));
                return;
            }

            LoginManager.getInstance().login(getContext(), account, password, new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse result) {
                    final LoginResponse loginData = (LoginResponse) result;
                    // The response may arrive after the fragment is detached or while the activity
                    // is finishing, so the result is dropped rather than cast from a missing
                    // activity.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((PageContainerActivity) getActivity()).handleLoginResponse(loginData, account, password, false);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // The failure message is shown as received; the fields keep their contents for
                    // another attempt.
                    ToastUtils.showToast(getContext(), message);
                }
            });
        }
    }

}
