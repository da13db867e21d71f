/*
 * Hosts the login flow as a series of fragments and ends it by handing the result to the
 * registered listener. On creation it tries a silent login with a saved "token,userName" string; a
 * malformed value or a failed request falls back to a default page. The fragments call
 * handleLoginResponse after a successful request. It persists the token, flags and credentials,
 * then routes to the guest save page, the dynamic code page, the certification page or
 * completeLogin.
 */
package com.dorvolin.sdk.module.login.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dorvolin.sdk.config.SdkConstants;
import com.dorvolin.sdk.model.bean.LoginResultInfo;
import com.dorvolin.sdk.base.view.BaseActivity;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.callback.LoginListenerHolder;
import com.dorvolin.sdk.net.api.request.AuthSession;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.report.GuestRecordUtils;
import com.dorvolin.sdk.report.MessageUtils;
import com.dorvolin.sdk.module.common.fragment.CertificationFragement;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.fragment.ChooseLoginFragment;
import com.dorvolin.sdk.module.login.fragment.DynamicLoginFragment;
import com.dorvolin.sdk.module.login.fragment.QuickLoginFragment;
import com.dorvolin.sdk.module.login.fragment.SaveGuestAccountFragment;
import com.dorvolin.sdk.utils.AccountStore;
import com.dorvolin.sdk.utils.PrefUtils;

public class PageContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不能通过点击框外区域取消dialog
        this.setFinishOnTouchOutside(false);

        // The saved value must split on commas into exactly two non-empty parts. "abc,player1"
        // gives token "abc" and user "player1", while "abc,player1,x" (three parts) or "abc,"
        // (split drops the trailing empty part, leaving one) goes straight to the default page.
        String loginInfo = PrefUtils.getSavedLogin(this);
        if (!TextUtils.isEmpty(loginInfo)) {
            String[] loginInfos = loginInfo.split(",");
            if (loginInfos.length == 2 && !TextUtils.isEmpty(loginInfos[0]) && !TextUtils.isEmpty(loginInfos[1])) {
                String token = loginInfos[0];
                String userName = loginInfos[1];
                LoginManager.getInstance().quickLogin(this, token, userName, new LoginCallback() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        //用户登录信息
                        LoginResponse loginData = (LoginResponse) result;
                        // The name and password come from the response itself with isNewGuest
                        // false, so AccountStore is updated only when the response carries both.
                        handleLoginResponse(loginData, loginData.getUserName(), loginData.getPassword(), false);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        showDefaultLoginPage();
                    }
                });
            } else {
                showDefaultLoginPage();
            }
        } else {
            showDefaultLoginPage();
        }
    }

    /**
     * 默认展示的登录页面
     */
    private void showDefaultLoginPage() {
        // When accounts are stored the quick-login page is shown. Otherwise the chooser is shown
        // with setAddToBackStack(false) as the first page.
        if (AccountStore.getAccounts(this).size() > 0) {
            showFragment(new QuickLoginFragment(), "quick_login_tag");
        } else {
            ChooseLoginFragment chooseLoginFragment = new ChooseLoginFragment();
            chooseLoginFragment.setAddToBackStack(false);
            showFragment(chooseLoginFragment, "choose_login_tag");
        }
    }

    /**
     * 处理登录成功后的逻辑
     *
     * @param loginData  登录响应数据对象
     * @param userName   登录用户名
     * @param password   登录用户密码
     * @param isNewGuest 是否为新游客
     */
    public void handleLoginResponse(LoginResponse loginData, String userName, String password, boolean isNewGuest) {

        // 存储token
        AuthSession.TOKEN = loginData.getToken();
        // The token goes into the static AuthSession.TOKEN first, so the saveToken check below
        // reads the new value. bind_phone is stored true only when getBindPhone() is exactly 1.
        SharedPreferences.Editor editor = PrefUtils.getPrefs(this).edit();
        editor.putBoolean("bind_phone", loginData.getBindPhone() == 1);
        editor.apply();

        PrefUtils.saveUserInfo(this, loginData.getAge(), loginData.getUnderage(), loginData.getIsVerified(), loginData.getExtraFlag());
        // 存入 token
        if (!TextUtils.isEmpty(AuthSession.TOKEN) && !TextUtils.isEmpty(userName)) {
            // The token is keyed by user name, so it is skipped when either is empty, as when
            // DynamicLoginFragment re-enters with "".
            PrefUtils.saveToken(this, userName, AuthSession.TOKEN);
        }
        //存入userId
        if (!TextUtils.isEmpty(loginData.getUserId())) {
            PrefUtils.saveUserId(this, loginData.getUserId());
        }

        // A new guest with both a name and a password goes to the save-guest page and returns
        // early, skipping the dynamic-code, certification and completeLogin steps. A new guest
        // missing either falls through without being saved.
        if (isNewGuest) {
            // 保存游客账号信息
            if (!TextUtils.isEmpty(loginData.getUserName()) && !TextUtils.isEmpty(loginData.getPassword())) {
                // 保存游客账户信息
                AccountStore.saveAccount(this, loginData.getUserName(), loginData.getPassword());

                SaveGuestAccountFragment saveGuestAccountFragment = new SaveGuestAccountFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(SaveGuestAccountFragment.LOGIN_RESPONSE_KEY, loginData);
                saveGuestAccountFragment.setArguments(bundle);
                saveGuestAccountFragment.setAddToBackStack(false);
                showFragment(saveGuestAccountFragment, "save_guest_account_tag", false);
                return;
            }
        } else {
            // Typed credentials are saved only when both are non-empty, so a caller passing ""
            // leaves stored accounts untouched.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                // 保存账户信息
                AccountStore.saveAccount(this, userName, password);
            }
        }

        // A dynamic-code login type always goes to the code page first. Otherwise, for an
        // unverified user (getIsVerified() == 0), certification is shown only when
        // login_idcard_check is set; every other case completes the login.
        String loginType = loginData.getLoginType();
        //判断是否是动态码登录
        if (SdkConstants.DYNAMIC_LOGIN_TYPE.equals(loginType)) {
            //跳转到输入动态码界面
            DynamicLoginFragment dynamicLoginFragment = new DynamicLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(DynamicLoginFragment.LOGIN_RESPONSE_KEY, loginData);
            dynamicLoginFragment.setArguments(bundle);
            try {
                // Blocks the calling thread for 500 ms before the code page is shown; an interrupt
                // only prints the trace and continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            showFragment(dynamicLoginFragment, "dynamic_login_tag");
        } else {
            if (loginData.getIsVerified() == 0) {
                SharedPreferences prefs = PrefUtils.getPrefs(this);
                boolean isCheck = prefs.getBoolean("login_idcard_check", false);
                boolean isForce = prefs.getBoolean("login_idcard_force", false);

                if (isCheck) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                    // Each popBackStack call removes one entry, so one call per counted entry
                    // empties the back stack before certification is shown.
                    for (int i = 0; i < backStackEntryCount; i++) {
                        fragmentManager.popBackStack();
                    }

                    CertificationFragement certificationFragement = new CertificationFragement();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("login_response", loginData);
                    bundle.putBoolean("is_force", isForce);
                    certificationFragement.setArguments(bundle);
                    showFragment(certificationFragement, "certification_tag");
                } else {
                    completeLogin(loginData);
                }
            } else {
                completeLogin(loginData);
            }
        }
    }

    public void completeLogin(LoginResponse loginData) {
        // A registerFlag of 1 records the user id and shows "注册"; any other value shows "登录".
        if (loginData.getRegisterFlag() == 1) {
            // 记录当前注册的用户id
            GuestRecordUtils.saveGuestRecord(this, loginData.getUserId());
            MessageUtils.showMessage(this, "注册");
        } else {
            MessageUtils.showMessage(this, "登录");
        }

        // 执行回调
        if (LoginListenerHolder.loginListener != null) {
            // finish() runs only inside this branch, so with no listener set the activity stays
            // open after a completed login.
            LoginResultInfo loginResult = new LoginResultInfo(loginData.getPlatformId(),
                    loginData.getToken(),
                    loginData.getUserName(),
                    loginData.getUserId(),
                    loginData.getOpenId(),
                    loginData.getUnderage(),
                    loginData.getAge(),
                    loginData.getExtraFlag());
            LoginListenerHolder.loginListener.onLoginResult(loginResult);
            finish();
        }
    }

}
