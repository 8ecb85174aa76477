/*
 * Single callback reporting a camera status as a numeric code plus message.
 */
package com.valletra.sdk.listener;

/**
 * 相机状态回调
 */

public interface CameraStatusListener {

    void onStatus(int statusCode, String statusMsg);
}
