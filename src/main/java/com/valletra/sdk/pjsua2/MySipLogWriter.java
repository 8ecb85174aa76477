/*
 * Forwards each pjsua2 log entry to Android logcat at debug level under the tag "sipstack",
 * skipping entries without a message.
 */
package com.valletra.sdk.pjsua2;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class MySipLogWriter extends LogWriter {

    @Override
    public void write(LogEntry entry) {
        if(entry!=null&&entry.getMsg()!=null) {
            Log.d("sipstack", entry.getMsg());
        }
    }
}
