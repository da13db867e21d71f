/*
 * Second step of a login whose type requires a dynamic code. PageContainerActivity passes the
 * earlier LoginResponse in the arguments. The code can be typed, or is pasted from the clipboard
 * when the view is built and whenever the field gains focus. After a verified code the stored
 * response goes back through handleLoginResponse; cancel goes back.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.utils.KeyboardUtils;
import com.dorvolin.sdk.utils.LogUtils;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;

/**
 *  标题：动态码登录界面
 * 
 */
public class DynamicLoginFragment extends BaseFragment {

    /**
     * Argument key for the serialized LoginResponse put there by PageContainerActivity.
     */
    public static final String LOGIN_RESPONSE_KEY = "login_response";

    private EditText codeEdit;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Stays null when arguments are missing; a verified code then only logs an error.
     */
    private LoginResponse loginResponse;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_dynamic_login");
    }

    @Override
    protected void initViews() {
        codeEdit = (EditText) findView("et_dynamic_code");
        cancelButton = (Button) findView("btn_cancel");
        confirmButton = (Button) findView("btn_confirm");

        // Runs after codeEdit is found, since a paste writes into it.
        pasteCodeFromClipboard();
    }

    /**
     * 从剪贴板粘贴动态码
     */
    private void pasteCodeFromClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first clip item is read. A missing clip or a non-text item throws, the
            // catch below swallows it, and the field is left as it was.
            String pasteData = clip.getItemAt(0).getText().toString();
            // Accepts exactly six digits. "123456" is pasted, while "12345", "1234567" or "12345a"
            // is ignored and the clipboard is left alone.
            if (pasteData.length() == 6 && TextUtils.isDigitsOnly(pasteData)) {
                codeEdit.setText(pasteData);
                // The clip is replaced with empty text, so a later focus event finds nothing to
                // paste again.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", ""));
                Toast.makeText(getContext(), "粘贴成功", Toast.LENGTH_LONG).show();
                KeyboardUtils.showKeyboard(codeEdit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginResponse = (LoginResponse) bundle.getSerializable(LOGIN_RESPONSE_KEY);
        }
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pasteCodeFromClipboard();
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "动态密码登录";
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String code = codeEdit.getText().toString().trim();

            // Only emptiness is checked here; any other checking of the code is left to
            // verifyDynamicCode.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_dynamic_code_error"));
                return;
            }

            LoginManager.getInstance().verifyDynamicCode(getContext(), code, new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse result) {
                    if (loginResponse != null) {
                        // verifyType is set to "0" before the saved response re-enters
                        // handleLoginResponse. The empty name and password passed there mean no
                        // token or account is stored under a user name.
                        loginResponse.setVerifyType("0");
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ((PageContainerActivity) getActivity()).handleLoginResponse(loginResponse, "", "", false);
                    } else {
                        LogUtils.logError("loginResponse == null");
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    ToastUtils.showToast(getContext(), message);
                }
            });
        } else if (v == cancelButton) {
            goBack();
        }
    }

}
