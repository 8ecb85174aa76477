package com.dalvoza.ble;

import android.util.Log;

/**
 * 基础的日志类，对android.util.Log的封装
 */
public class Logger {
    /**
     * OFF is the last LogLevel, so it fails every check below and nothing is printed.
     */
    private LogLevel level = DebugFlags.debug ? LogLevel.DEBUG : LogLevel.OFF;
    private LogPrinter printer = new AndroidLogger();

    private Logger() {
    }

    public static void error(String tag, String message) {
        // A message prints when the set level is at or before its own in LogLevel. DEBUG prints
        // all three kinds; ERROR prints only errors.
        if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.ERROR) <= 0) {
            LoggerHolder.INSTANCE.printer.error(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.INFO) <= 0) {
            LoggerHolder.INSTANCE.printer.info(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.DEBUG) <= 0) {
            LoggerHolder.INSTANCE.printer.debug(tag, message);
        }
    }

    public interface LogPrinter {
        /**
         * Send an ERROR log message.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         */
        void error(String tag, String msg);

        /**
         * Send a DEBUG log message.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         */
        void debug(String tag, String msg);

        /**
         * Send an INFO log message.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         */
        void info(String tag, String msg);
    }

    /**
     * The order is the filter. The checks compare positions, so a new level must go in at its
     * place.
     */
    public enum LogLevel {
        DEBUG, INFO, ERROR, OFF
    }


    /**
     * The Logger is built on the first use of a static method, and class initialization makes that
     * thread-safe.
     */
    private static class LoggerHolder {
        private final static Logger INSTANCE = new Logger();
    }

    public static class AndroidLogger implements LogPrinter {
        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
