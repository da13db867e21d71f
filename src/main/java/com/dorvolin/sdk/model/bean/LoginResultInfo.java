/*
 * Immutable login result handed to the game's listener. All fields are set once in the
 * constructor; only the token and user name have getters, while toString prints every field.
 */
package com.dorvolin.sdk.model.bean;

/**
 * 标题：交给游戏的登录结果
 */
public class LoginResultInfo {

    private final String platformId;
    private final String token;
    private final String userName;
    private final String userId;
    private final String openId;
    private final int underage;
    private final int age;
    private final String extraFlag;

    /**
     * The parameters are positional and several are Strings, so callers must keep this exact
     * order, since swapping userId and openId would still compile.
     */
    public LoginResultInfo(String platformId, String token, String userName, String userId, String openId,
                           int underage, int age, String extraFlag) {
        this.platformId = platformId;
        this.token = token;
        this.userName = userName;
        this.userId = userId;
        this.openId = openId;
        this.underage = underage;
        this.age = age;
        this.extraFlag = extraFlag;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "LoginResultInfo{platformId=" + platformId + ", token=" + token + ", userName=" + userName
                + ", userId=" + userId + ", openId=" + openId + ", underage=" + underage + ", age=" + age
                + ", extraFlag=" + extraFlag + "}";
    }
}
