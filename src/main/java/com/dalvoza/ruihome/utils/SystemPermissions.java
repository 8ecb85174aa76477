package com.dalvoza.ruihome.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dalvoza.ruihome.utils.permission.PermissionHelper;
import com.haoge.easyandroid.EasyAndroid;

/**
 * The system permissions an incoming call screen needs: showing on the lock screen, starting from
 * the background and drawing over other apps (checks of PermissionHelper).
 */
public final class SystemPermissions {
    private SystemPermissions() {
    }

    public static boolean isLockScreenAllowed(Context context) {
        return PermissionHelper.getInstance().isLockScreenShowAllowed(context);
    }

    public static void openLockScreenSettings(Activity activity) {
        // This opens the app's settings page, where the user turns lock-screen display on.
        PermissionHelper.getInstance().openAppSettings(activity);
    }

    /** Whether the app may draw over other apps. */
    public static boolean isPopupAllowed() {
        // Below Android 6.0 (API 23) this permission is granted at install, so the answer is
        // always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(EasyAndroid.getApplicationContext());
    }

    public static boolean isBackgroundAllowed() {
        // The application context is used, so this can be called without an activity.
        return PermissionHelper.getInstance().isBackgroundStartAllowed(EasyAndroid.getApplicationContext());
    }
}
