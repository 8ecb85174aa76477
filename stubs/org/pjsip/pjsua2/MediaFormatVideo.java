// Stand-in for pjsua2's MediaFormatVideo: keeps what is set.
package org.pjsip.pjsua2;

public class MediaFormatVideo {
    long width = 352, height = 288, avgBps = 256000, maxBps = 256000;

    public void setWidth(long v) { width = v; }
    public void setHeight(long v) { height = v; }
    public void setAvgBps(long v) { avgBps = v; }
    public void setMaxBps(long v) { maxBps = v; }
}
