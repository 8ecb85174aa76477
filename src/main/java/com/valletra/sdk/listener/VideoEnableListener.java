package com.valletra.sdk.listener;

/**
 * 接听视频呼入，回调当前是否开启摄像头
 */

public interface VideoEnableListener {

    /**
     * 当前是否开启摄像头
     * @param isOpenCamera true 摄像头已开启，false 开启失败
     */
    void onVideoEnable(boolean isOpenCamera);
}
