/*
 * Single shared client for the account server. Each public method names one endpoint path, the
 * response class to fill and the form fields as alternating name/value strings, then passes them
 * to request. request appends the path to the server URL resource, POSTs the form on a new thread,
 * parses the JSON reply and posts one callback back to the main looper. Requests are independent:
 * nothing is queued, cached or cancelled, so two calls may finish in either order.
 */
package com.dorvolin.sdk.module.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.request.AuthSession;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.GuestAccountResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.net.api.response.OnlineServiceResponse;
import com.dorvolin.sdk.net.api.response.ResetPwdResponse;
import com.dorvolin.sdk.net.api.response.RetrievePwdResponse;
import com.dorvolin.sdk.net.api.response.SendVercodeResponse;
import com.dorvolin.sdk.utils.LogUtils;
import com.dorvolin.sdk.utils.ResourceUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * 标题：账号服务器的请求，地址取自字符串资源com_dorvolin_server_url。
 * 请求在后台线程发出，回调在主线程执行。
 */
public class LoginManager {

    // 无法连接服务器时的错误码
    public static final int NETWORK_ERROR = -404;

    /**
     * Created eagerly when the class loads; the object has no instance fields, so sharing it
     * across threads needs no locking.
     */
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Context context, String userName, String password, LoginCallback callback) {
        request(context, "login", LoginResponse.class, callback, "user_name", userName, "password", password);
    }

    public void register(Context context, String userName, String password, String phoneNum, String registerType, LoginCallback callback) {
        request(context, "register", LoginResponse.class, callback,
                "user_name", userName, "password", password, "phone", phoneNum, "register_type", registerType);
    }

    public void guestLogin(Context context, LoginCallback callback) {
        request(context, "guest", GuestAccountResponse.class, callback);
    }

    /**
     * 用账号和密码，或者用保存的token和它的账号快速登录
     */
    public void quickLogin(Context context, String userName, String password, LoginCallback callback) {
        request(context, "quick_login", LoginResponse.class, callback, "user_name", userName, "password", password);
    }

    public void phoneLogin(Context context, String phoneNum, String vercode, LoginCallback callback) {
        request(context, "phone_login", LoginResponse.class, callback, "phone", phoneNum, "vercode", vercode);
    }

    public void sendVercode(Context context, String phoneNum, String type, LoginCallback callback) {
        request(context, "send_vercode", SendVercodeResponse.class, callback, "phone", phoneNum, "type", type);
    }

    public void verifyDynamicCode(Context context, String code, LoginCallback callback) {
        // Reads AuthSession.TOKEN at call time, so a login must have stored the token first; a
        // null token is sent as an empty value.
        request(context, "verify_dynamic_code", BaseResponse.class, callback, "token", AuthSession.TOKEN, "code", code);
    }

    public void sendRetrieveVercode(Context context, String phoneNum, LoginCallback callback) {
        request(context, "send_retrieve_vercode", RetrievePwdResponse.class, callback, "phone", phoneNum);
    }

    public void checkVercode(Context context, String phoneNum, String vercode, LoginCallback callback) {
        request(context, "check_vercode", BaseResponse.class, callback, "phone", phoneNum, "vercode", vercode);
    }

    public void resetPassword(Context context, String phoneNum, String vercode, String password, LoginCallback callback) {
        request(context, "reset_password", ResetPwdResponse.class, callback,
                "phone", phoneNum, "vercode", vercode, "password", password);
    }

    public void getOnlineService(Context context, LoginCallback callback) {
        request(context, "online_service", OnlineServiceResponse.class, callback);
    }

    public void certify(Context context, String realName, String idCard, LoginCallback callback) {
        request(context, "certify", BaseResponse.class, callback,
                "token", AuthSession.TOKEN, "real_name", realName, "id_card", idCard);
    }

    /**
     * 以表单POST参数，服务器返回 {"code":0,"msg":"","data":{...}}，code不为0时为错误
     */
    private void request(Context context, final String path, final Class<? extends BaseResponse> responseType,
                         final LoginCallback callback, final String... params) {
        // Read on the calling thread, which has the Context; the worker thread only uses the
        // resulting string. The path is appended directly, so the resource value must end where a
        // path can follow, for example with a slash.
        final String serverUrl = ResourceUtils.getString(context, "com_dorvolin_server_url");
        // Bound to the main looper whatever thread calls request, so callbacks always run on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                BaseResponse response = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // Params are read in pairs: the even index is the field name and the next one
                    // is its value. For example, ("user_name", "a b", "password", null) builds
                    // user_name=a+b&password= . An odd count throws and is reported as a network
                    // error.
                    for (int i = 0; i < params.length; i += 2) {
                        String value = params[i + 1] == null ? "" : params[i + 1];
                        body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Enabling output makes HttpURLConnection send a POST; the body is written
                    // before the reply is read.
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
                    InputStream in = connection.getInputStream();
                    // The \A delimiter makes Scanner return the whole stream as one token; an
                    // empty body throws and becomes a network error.
                    JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    code = json.getInt("code");
                    message = json.optString("msg");
                    // Only code 0 builds a response. Any other code leaves response null and
                    // passes the server's code and msg to onFailure. A code 0 reply without a data
                    // object throws and becomes a network error.
                    if (code == 0) {
                        // newInstance needs a public no-argument constructor on the response
                        // class.
                        response = responseType.newInstance();
                        response.fill(json.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(path + " failed: " + e);
                    // Any failure replaces the server's code with NETWORK_ERROR. This includes
                    // 10-second connect or read timeouts, error statuses that make getInputStream
                    // throw, malformed JSON and reflection errors.
                    code = NETWORK_ERROR;
                    message = "网络不可用";
                }
                final int errorCode = code;
                final String errorMessage = message;
                final BaseResponse result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result means code 0, so a failure carries either the server's
                        // code or NETWORK_ERROR.
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(errorCode, errorMessage);
                        }
                    }
                });
            }
        }).start();
    }
}
