/*
 * Shared constant that LoginResponse's verifyType field is matched against.
 */
package com.dorvolin.sdk.config;

public class SdkConstants {

    // 登录响应的验证类型：需要输入动态码
    public static final String DYNAMIC_LOGIN_TYPE = "1";
}
