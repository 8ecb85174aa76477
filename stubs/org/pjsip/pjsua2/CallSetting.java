// Stand-in for pjsua2's CallSetting: keeps what is set.
package org.pjsip.pjsua2;

public class CallSetting {
    long audioCount = 1, videoCount = 1, flag;

    public void setAudioCount(long v) { audioCount = v; }
    public void setVideoCount(long v) { videoCount = v; }
    public void setFlag(long v) { flag = v; }
}
