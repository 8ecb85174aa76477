/*
 * Callbacks asking the host to configure, start and stop a camera.
 */
package com.valletra.sdk.listener;

/**
 * 使用相机状态回调
 */

public interface CameraControlListener {

    void initCamera(int width, int height, int previewFps, int pixelFormat);
    void startCamera();
    void stopCamera();
}
