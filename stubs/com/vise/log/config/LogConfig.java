// Small working replacement of ViseLog's LogConfig: the fluent log switches.
package com.vise.log.config;

public class LogConfig {
    /**
     * Both switches are stored but never read in this stub, unlike ViseLog, which acts on them.
     */
    private boolean allowLog = true;
    private boolean showBorders = true;

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public LogConfig configShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
        return this;
    }
}
