package com.dalvoza.ruihome.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification of a call in progress.
 */
public final class CallNotifier {
    /** Id of the call notification. */
    public static final int NOTIFICATION_ID = 1001;

    private CallNotifier() {
    }

    /**
     * Cancelling uses the same id the notification is posted with. If none is showing, nothing
     * happens.
     */
    public static void dismissCallNotification(Context context) {
        // getSystemService may return null; there is then nothing to cancel.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
    }
}
