// Stand-in for pjsua2's LogWriter: the application overrides write().
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {}
}
