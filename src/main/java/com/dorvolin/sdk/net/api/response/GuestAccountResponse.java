package com.dorvolin.sdk.net.api.response;

/**
 * Guest account reply; fill sets guestName and guestPwd from data keys of the same names.
 */
public class GuestAccountResponse extends BaseResponse {

    private String guestName;
    private String guestPwd;

    public String getGuestName() {
        return guestName;
    }

    public String getGuestPwd() {
        return guestPwd;
    }
}
