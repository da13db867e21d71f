/*
 * Holds one static listener that the game sets; a later assignment replaces the earlier one.
 */
package com.dorvolin.sdk.callback;

import com.dorvolin.sdk.model.bean.LoginResultInfo;

/**
 * 标题：游戏设置的登录监听，登录完成时回调
 */
public class LoginListenerHolder {

    public static LoginListener loginListener;

    public interface LoginListener {
        void onLoginResult(LoginResultInfo loginResult);
    }
}
