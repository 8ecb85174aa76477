/*
 * Checks four capabilities: two app ops read by reflection, notifications, and drawing overlays.
 * If any is missing, it shows a ConfirmDialog. Confirming the dialog opens the settings screen for
 * the first missing group in a fixed order: app details for the two app ops, then notification
 * settings, then overlay settings, so one confirmation leads to one screen. The enum's single
 * instance holds the current dialog, which ConfirmDialog sets and clears itself;
 * requestPermissions reads it so it does not stack a second dialog.
 */
package com.dalvoza.ruihome.utils.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.haoge.easyandroid.easy.EasyLog;
import com.dalvoza.ruihome.R;

public enum PermissionHelper {
    /**
     * An enum with one constant gives a process-wide singleton, so confirmDialog is shared by
     * every caller.
     */
    INSTANCE;
    
    /**
     * Non-null from ConfirmDialog.initViews until that dialog's onDestroy; requestPermissions also
     * nulls it once every check passes.
     */
    private ConfirmDialog confirmDialog;

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    private void handleDialogResult(FragmentActivity context, String action, Intent data) {
        // Only confirm is handled, and the branches run in order. Only the first failing one opens
        // a screen: with both notifications and overlays off, this confirmation opens notification
        // settings, and the overlay screen needs a later dialog.
        if (TextUtils.equals(action, "dialogConfirm")) {
            if (!isLockScreenShowAllowed(context) || !isBackgroundStartAllowed(context)) {
                Toast.makeText(context, "请授予从后台启动和锁屏显示权限", Toast.LENGTH_LONG).show();
                openAppSettings(context);
            } else if (!isNotificationEnabled(context)) {
                Toast.makeText(context, "请授予通知权限", Toast.LENGTH_LONG).show();
                openNotificationSettings(context);
            } else if (!isOverlayAllowed(context)) {
                Toast.makeText(context, "请授予悬浮窗权限", Toast.LENGTH_LONG).show();
                openOverlaySettings(context);
            }
        }
    }

    // Vendor app op queried via reflection; any failure counts as allowed
    public boolean isLockScreenShowAllowed(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Reads the op's mode for this uid and package through the int-op overload of
            // checkOpNoThrow; a mode of 0 (MODE_ALLOWED) counts as granted, and any other mode
            // counts as denied.
            if (((Integer) appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, Integer.valueOf(10021), Integer.valueOf(android.os.Process.myUid()), context.getPackageName())).intValue() != 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private boolean isOverlayAllowed(Activity activity) {
        // Below API 23 there is no runtime overlay check, so the permission is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(activity);
    }

    // Vendor app op queried via reflection; any failure counts as allowed
    public boolean isBackgroundStartAllowed(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Same check as isLockScreenShowAllowed, with a different op code.
            if (((Integer) appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, Integer.valueOf(10020), Integer.valueOf(android.os.Process.myUid()), context.getPackageName())).intValue() != 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private boolean isNotificationEnabled(Activity activity) {
        // From API 20 the compat library answers directly; only API 19 and below fall through to
        // reflection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String packageName = activity.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;
        try {
            Class<?> cls = Class.forName(AppOpsManager.class.getName());
            // The op code comes from the static OP_POST_NOTIFICATION field, so the argument passed
            // to get is ignored; a mode of 0 means notifications are allowed.
            return ((Integer) cls.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, cls.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class), Integer.valueOf(uid), packageName)).intValue() == 0;
        } catch (Exception e) {
            EasyLog.Companion.getDEFAULT().e(e.getMessage());
            // A reflection failure is logged and treated as enabled, so this check alone does not
            // bring up the dialog.
            return true;
        }
    }

    public void openNotificationSettings(Activity activity) {
        Intent intent;
        // API 26 and above open the per-app notification screen; older versions use the app
        // details screen with extras keyed by app_uid and app_package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        } else {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            intent.putExtra("app_package", activity.getPackageName());
        }
        // The same Intent object is reused in the retry below, so this flag and the extras carry
        // over to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                // Retries with the standard app details action and a package: URI.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            } catch (Exception e2) {
                EasyLog.Companion.getDEFAULT().e(e2.getMessage());
                // Last fallback, which itself shows a toast if no settings screen can be started.
                openAppSettings(activity);
            }
        }
    }

    public void openAppSettings(Context context) {
        Intent intent = new Intent();
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "请手动打开APP设置界面授权", Toast.LENGTH_LONG).show();
        }
    }

    public void requestPermissions(final FragmentActivity context) {
        // The || chain stops at the first failing check.
        if (!isLockScreenShowAllowed(context) || !isBackgroundStartAllowed(context) || !isNotificationEnabled(context) || !isOverlayAllowed(context)) {
            // Only one permission dialog is shown at a time
            if (this.confirmDialog == null) {
                // The dialog fills this field only when its views are created; the listener
                // captures this activity, so any settings screen opens from it.
                new ConfirmDialog.Builder().setTitle("来电显示权限申请").setCancelButton("取消", R.color.color_050505).setConfirmButton("确定", R.color.color_0095FF).setMessage("锁屏来电需要您授予后台启动、锁屏显示、通知和悬浮窗权限").setOnClickListener((action, data) -> handleDialogResult(context, action, data)).build().show(context.getSupportFragmentManager(), "");
            }
        } else {
            // With everything granted, drops any stale dialog reference.
            this.confirmDialog = null;
        }
    }

    public void setConfirmDialog(ConfirmDialog dialog) {
        this.confirmDialog = dialog;
    }

    public void openOverlaySettings(Activity activity) {
        // Does nothing below API 23 or when overlays are already allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isOverlayAllowed(activity)) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // Uses request code 0, so any result goes to the activity's onActivityResult.
            activity.startActivityForResult(intent, 0);
        }
    }
}
