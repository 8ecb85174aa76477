// Stand-in for pjsua2's LogConfig: keeps what is set; the stand-in logs through the writer.
package org.pjsip.pjsua2;

public class LogConfig {
    long level = 5, consoleLevel = 4, msgLogging = 1, fileFlags;
    /**
     * Unlike this stub's PJ_LOG_HAS_YEAR, pjsua2's default decor is a different set of flags.
     */
    long decor = pj_log_decoration.PJ_LOG_HAS_YEAR.swigValue();
    LogWriter writer;
    String filename = "";

    public void setLevel(long v) { level = v; }
    public void setConsoleLevel(long v) { consoleLevel = v; }
    public void setMsgLogging(long v) { msgLogging = v; }
    public long getDecor() { return decor; }
    public void setDecor(long v) { decor = v; }
    public void setWriter(LogWriter v) { writer = v; }
    public void setFilename(String v) { filename = v; }
    public void setFileFlags(long v) { fileFlags = v; }
}
