/*
 * Login reply filled by key name from the server's data object. Fields that the reply leaves out
 * keep their defaults, null for strings and 0 for ints.
 */
package com.dorvolin.sdk.net.api.response;

public class LoginResponse extends BaseResponse {

    private String token;
    private String userName;
    private String password;
    private String userId;
    private String openId;
    private String platformId;
    private String extraFlag;
    private int age;
    private int underage;
    /**
     * The flags are ints because fill reads only int and String fields.
     */
    private int isVerified;
    private int bindPhone;
    private int registerFlag;
    // 验证类型，见SdkConstants.DYNAMIC_LOGIN_TYPE
    private String verifyType;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getExtraFlag() {
        return extraFlag;
    }

    public int getAge() {
        return age;
    }

    public int getUnderage() {
        return underage;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public int getRegisterFlag() {
        return registerFlag;
    }

    /**
     * Returns verifyType; the getter's name differs from the data key that fill reads, which is
     * verifyType.
     */
    public String getLoginType() {
        return verifyType;
    }

    /**
     * Lets callers override the server's value after fill.
     */
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
}
