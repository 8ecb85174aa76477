/*
 * Holds logging options as a fluent builder; every setter except setJavaLoggerDelegate returns
 * this, so calls can be chained. The defaults are level 5 for both the main and console levels,
 * SIP message logging on and seven cache days. There is no log directory or Java logger delegate
 * until one is set.
 */
package com.valletra.sdk.pjsua2;

public class LogConfig {

    private static final boolean DEFAULT_MSGLOGGING = true;
    private static final long DEFAULT_LEVEL = 5;
    private static final long DEFAULT_CONSOLE_LEVEL = 5;
    private static final int DEFAULT_CACHE_DAYS = 7;

    private long level = DEFAULT_LEVEL;
    private long consoleLevel = DEFAULT_CONSOLE_LEVEL;
    private boolean msgLogging = DEFAULT_MSGLOGGING;
    private Logger.LoggerDelegate javaLoggerDelegate;
    private String logFileDir;
    private int cacheDays = DEFAULT_CACHE_DAYS;

    public int getCacheDays() {
        return cacheDays;
    }

    public long getConsoleLevel() {
        return consoleLevel;
    }

    public Logger.LoggerDelegate getJavaLoggerDelegate() {
        return javaLoggerDelegate;
    }

    public long getLevel() {
        return level;
    }

    public String getLogFileDir() {
        return logFileDir;
    }

    public boolean isMsgLogging() {
        return msgLogging;
    }

    public LogConfig setCacheDays(int cacheDays) {
        this.cacheDays = cacheDays;
        return this;
    }

    public LogConfig setConsoleLevel(long consoleLevel) {
        this.consoleLevel = consoleLevel;
        return this;
    }

    /**
     * Returns void, so it must be called as a separate statement rather than inside a setter
     * chain.
     */
    public void setJavaLoggerDelegate(Logger.LoggerDelegate javaLoggerDelegate) {
        this.javaLoggerDelegate = javaLoggerDelegate;
    }

    public LogConfig setLevel(long level) {
        this.level = level;
        return this;
    }

    public LogConfig setLogFileDir(String logFileDir) {
        this.logFileDir = logFileDir;
        return this;
    }

    public LogConfig setMsgLogging(boolean msgLogging) {
        this.msgLogging = msgLogging;
        return this;
    }
}
