/*
 * Offers three ways in: guest, phone and account login. Phone and account login push their own
 * pages. The guest option asks LoginManager for generated credentials and pushes the registration
 * page prefilled with them, so the user still submits that form to register. On failure the toast
 * shows the message, and this page stays.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.GuestAccountResponse;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.utils.DeviceUtils;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;

/**
 *  标题：选择登录界面
 *
 */
public class ChooseLoginFragment extends BaseFragment {

    private TextView guestLoginView;
    private TextView phoneLoginView;
    private TextView accountLoginView;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_choose_login");
    }

    @Override
    protected void initViews() {
        guestLoginView = (TextView) findView("tv_guest_login");
        phoneLoginView = (TextView) findView("tv_phone_login");
        accountLoginView = (TextView) findView("tv_account_login");

        // When DeviceUtils reports guest login disabled, the guest option is GONE, taking no
        // space, and its click branch cannot be reached.
        if (DeviceUtils.isGuestLoginEnabled(getContext())) {
            guestLoginView.setVisibility(View.VISIBLE);
        } else {
            guestLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        guestLoginView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        accountLoginView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return "选择账号登录";
    }

    @Override
    public void onClick(View v) {
        if (v == guestLoginView) {
            LoginManager.getInstance().guestLogin(getActivity(), new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse result) {
                    // A guest success carries a GuestAccountResponse, not a LoginResponse. Nothing
                    // is saved or reported here; the name and password go only into the register
                    // page arguments.
                    final GuestAccountResponse guestAccountData = (GuestAccountResponse) result;
                    AccountRegisterFragment accountRegisterFragment = new AccountRegisterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(AccountRegisterFragment.QUICK_REGISTER_USERNAME_KEY, guestAccountData.getGuestName());
                    bundle.putString(AccountRegisterFragment.QUICK_REGISTER_PWD_KEY, guestAccountData.getGuestPwd());
                    accountRegisterFragment.setArguments(bundle);
                    pushFragment(accountRegisterFragment, "account_register_tag");
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    ToastUtils.showToast(getContext(), message);
                }
            });
        } else if (v == phoneLoginView) {
            PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
            pushFragment(phoneLoginFragment, "phone_login_tag");
        } else if (v == accountLoginView) {
            AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
            pushFragment(accountLoginFragment, "account_login_tag");
        }
    }

}
