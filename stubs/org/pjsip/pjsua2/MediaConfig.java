// Stand-in for pjsua2's MediaConfig (with the vendor's additions): keeps what is set.
package org.pjsip.pjsua2;

/**
 * Setters only, unlike pjsua2's generated class, which also has getters; every field here stays
 * zero or false until set.
 */
public class MediaConfig {
    boolean hasIoqueue, noVad, audRecordEnable, audFecEnable, audFecLogEnable, hyteraSocket;
    long clockRate, ecOptions, ecTailLen, threadCnt;
    int vadThredshold, micSource, streamSource, jitterBufferEnableType, jbInit, jbMinPre, jbMaxPre, jbMax,
            audFecProtectRTPNum, audFecRTPNum, vidColorFormat;

    public void setHasIoqueue(boolean v) { hasIoqueue = v; }
    public void setClockRate(long v) { clockRate = v; }
    public void setNoVad(boolean v) { noVad = v; }
    public void setVadThredshold(int v) { vadThredshold = v; }
    public void setMicSource(int v) { micSource = v; }
    public void setStreamSource(int v) { streamSource = v; }
    public void setEcOptions(long v) { ecOptions = v; }
    public void setEcTailLen(long v) { ecTailLen = v; }
    public void setAudRecordEnable(boolean v) { audRecordEnable = v; }
    public void setJitterBufferEnableType(int v) { jitterBufferEnableType = v; }
    public void setJbInit(int v) { jbInit = v; }
    public void setJbMinPre(int v) { jbMinPre = v; }
    public void setJbMaxPre(int v) { jbMaxPre = v; }
    public void setJbMax(int v) { jbMax = v; }
    public void setAudFecEnable(boolean v) { audFecEnable = v; }
    public void setAudFecProtectRTPNum(int v) { audFecProtectRTPNum = v; }
    public void setAudFecRTPNum(int v) { audFecRTPNum = v; }
    public void setAudFecLogEnable(boolean v) { audFecLogEnable = v; }
    public void setVidColorFormat(int v) { vidColorFormat = v; }
    public void setHyteraSocket(boolean v) { hyteraSocket = v; }
    public void setThreadCnt(long v) { threadCnt = v; }
}
