/*
 * Shared media constants: a picture directory, the H264 codec id and profile-level-id values, a
 * default frame size and rate, a delay, and render and front/back capture device indexes.
 */
package com.valletra.sdk.pjsua2;

public interface SipConstants {

    String PIC_DIR = "/sdcard/examplevendor/";
    String H264_CODEC_ID = "H264/97";

    String PROFILE_LEVEL_ID_HEADER = "profile-level-id";
    String PROFILE_LEVEL_ID_LOCAL = "42e01e";
    String PROFILE_LEVEL_ID_JANUS_BRIDGE = "42e01f";

    int H264_DEF_WIDTH = 480;
    int H264_DEF_HEIGHT = 640;
    int DEFAULT_FPS = 15;

    int DELAYED_JOB_DEFAULT_DELAY = 5000;

    int DEFAULT_RENDER_DEVICE = 0;

    int FRONT_CAMERA_CAPTURE_DEVICE = 1;
    int BACK_CAMERA_CAPTURE_DEVICE = 2;

}
