package com.valletra.sdk.listener;

/**
 * 定位信息回调
 */

public interface CallInfoMessageListener {

    /**
     *
     * @param infoJson 定位信息Json
     */
    void onCallInfoMessage(String infoJson);

}
