/*
 * Receives LoginManager results: onSuccess with the filled response when the server's code is 0,
 * otherwise onFailure.
 */
package com.dorvolin.sdk.callback;

import com.dorvolin.sdk.net.api.response.BaseResponse;

/**
 * 标题：账号服务器请求的回调，在主线程执行
 */
public interface LoginCallback {

    void onSuccess(BaseResponse result);

    /**
     * @param errorCode 服务器返回的错误码，无法连接服务器时为-404
     */
    void onFailure(int errorCode, String message);
}
