package com.dorvolin.sdk.net.api.response;

/**
 * Reply whose serviceUrl is filled from the data key of the same name.
 */
public class OnlineServiceResponse extends BaseResponse {

    private String serviceUrl;

    public String getServiceUrl() {
        return serviceUrl;
    }
}
