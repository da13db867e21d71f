package com.dorvolin.sdk.net.api.response;

/**
 * Declares no fields, so fill leaves it empty; only success or failure of the request matters.
 */
public class SendVercodeResponse extends BaseResponse {
}
