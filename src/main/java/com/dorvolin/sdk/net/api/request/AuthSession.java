package com.dorvolin.sdk.net.api.request;

/**
 * 标题：当前登录会话
 */
public class AuthSession {

    // 服务器下发的登录token
    public static String TOKEN;
}
