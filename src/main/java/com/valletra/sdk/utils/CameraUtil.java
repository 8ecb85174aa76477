/*
 * Converts the current display rotation into a pjmedia orientation value for video.
 */
package com.valletra.sdk.utils;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.valletra.sdk.pjsua2.Logger;

import org.pjsip.pjsua2.pjmedia_orient;

public class CameraUtil {

    private static final String TAG = "CameraUtil";

    public static pjmedia_orient getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        Logger.d(TAG, "rotation " + rotation);

        // Each case adds 270 degrees modulo 360: rotation 0 gives 270, 90 gives natural (0), 180
        // gives 90 and 270 gives 180.
        switch (rotation) {
            case Surface.ROTATION_0:
                return pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;

            case Surface.ROTATION_90:
                return pjmedia_orient.PJMEDIA_ORIENT_NATURAL;

            case Surface.ROTATION_180:
                return pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;

            case Surface.ROTATION_270:
                return pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;

            default:
                // Any value outside the four Surface constants yields UNKNOWN rather than a guess.
                return pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
        }
    }
}
