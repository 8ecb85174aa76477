package com.valletra.sdk.listener;

/**
 * 状态码监听
 */

public interface StatusCodeListener {

    /**
     * 状态码回调
     * @param statusCode 状态码
     */
    void onStatusCode(int statusCode);
}
