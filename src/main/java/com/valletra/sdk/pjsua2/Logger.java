package com.valletra.sdk.pjsua2;

import android.util.Log;

/**
 * SDK log facade: hands each line to the delegate set in SipConfigSetting's LogConfig, else to
 * logcat. Needs nothing from SipManager, whose static block already logs through it.
 */
public class Logger {

    /**
     * Gets Log priorities (DEBUG, INFO, ERROR); tr is null for lines without a throwable.
     */
    public interface LoggerDelegate {
        void log(int priority, String tag, String msg, Throwable tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // Read on every call, so a delegate set later takes effect at once.
        LoggerDelegate delegate = SipConfigSetting.with().getLogConfig().getJavaLoggerDelegate();
        if (delegate != null) {
            delegate.log(priority, tag, msg, tr);
        } else {
            // String.valueOf turns a null msg into "null"; a throwable's stack trace follows on
            // the next line.
            Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }
}
