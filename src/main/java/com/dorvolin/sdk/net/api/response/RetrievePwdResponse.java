package com.dorvolin.sdk.net.api.response;

/**
 * Reply to send_retrieve_vercode; fill sets userName from the data key userName.
 */
public class RetrievePwdResponse extends BaseResponse {

    private String userName;

    public String getUserName() {
        return userName;
    }
}
