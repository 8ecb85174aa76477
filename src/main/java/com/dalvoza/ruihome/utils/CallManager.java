/*
 * Process-wide holder for the intent that started a call and the latest call-status intent,
 * created lazily through a holder class. setCallIntent clears both intents when the status extra
 * is outside 1 to 5. isInCall reports true only while both intents are set and the status is in
 * that range.
 */
package com.dalvoza.ruihome.utils;

import android.content.Intent;

/**
 * 通话 Intent 管理器
 */
public class CallManager {

    private Intent callIntent;
    private Intent sourceIntent;

    public static CallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static CallManager INSTANCE = new CallManager();
    }

    private CallManager() {
    }

    public void setSourceIntent(Intent intent) {
        this.sourceIntent = intent;
    }

    public Intent getSourceIntent() {
        return this.sourceIntent;
    }

    public void setCallIntent(Intent intent) {
        this.callIntent = intent;
        if (intent != null) {
            int status = intent.getIntExtra("intent_extra_call_status", -1);
            // A missing extra reads as -1, so an intent without a status also clears both fields.
            if (status < 1 || status > 5) {
                reset();
            }
        }
    }
    public Intent getCallIntent() {
        return this.callIntent;
    }

    public boolean isInCall() {
        if (sourceIntent != null && callIntent != null) {
            // The default -2 makes a missing extra report not in call. Since status must be 1 to
            // 5, this matches the range that setCallIntent keeps.
            int status = callIntent.getIntExtra("intent_extra_call_status", -2);
            return (status > 0 && status < 6);
        }
        return false;
    }

    public void reset() {
        this.sourceIntent = null;
        this.callIntent = null;
    }
}
