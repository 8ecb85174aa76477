// Restarts the app for AudioSettingActivity, so that the SIP stack starts again with the saved settings.
package com.valletra.setting.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;

public class AppRestarter {

    private AppRestarter() {
    }

    /**
     * Opens the app's launch activity in a fresh task. With killProcess the process ends and the
     * launch activity is started shortly after by an alarm, in a new process.
     */
    public static void restart(Context context, boolean killProcess) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK drops the old activity stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Without killProcess the same process keeps running.
            if (!killProcess) {
                context.startActivity(intent);
                return;
            }
            // FLAG_CANCEL_CURRENT replaces an earlier pending restart; FLAG_IMMUTABLE is required
            // from Android 12.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Fires 300 ms later on elapsed time, so clock changes don't move it.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 300, pending);
        }
        // Without a launch intent the process still ends, and nothing starts again.
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
