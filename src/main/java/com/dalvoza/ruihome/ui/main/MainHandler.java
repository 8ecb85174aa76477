/*
 * Delivers queued messages to MainActivity, which is held only weakly so that pending messages do
 * not keep it reachable; a message with what 0 triggers loginSip().
 */
package com.dalvoza.ruihome.ui.main;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MainHandler extends Handler {

    public static final Companion Companion = new Companion();

    private final WeakReference<MainActivity> activityRef;

    public MainHandler(WeakReference<MainActivity> weakReference) {
        super();
        this.activityRef = weakReference;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MainActivity activity = this.activityRef.get();
        // Messages with any other what value, or messages that arrive after the activity has been
        // collected, do nothing.
        if (activity != null && msg.what == 0) {
            activity.loginSip();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
