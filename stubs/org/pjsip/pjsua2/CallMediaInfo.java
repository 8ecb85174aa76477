// Stand-in for pjsua2's CallMediaInfo: one media line of a call.
package org.pjsip.pjsua2;

public class CallMediaInfo {
    final pjmedia_type type; pjsua_call_media_status status; final int videoCapDev, videoIncomingWindowId;

    CallMediaInfo(pjmedia_type type, pjsua_call_media_status status, int videoCapDev, int videoIncomingWindowId) {
        this.type = type; this.status = status; this.videoCapDev = videoCapDev; this.videoIncomingWindowId = videoIncomingWindowId;
    }
    public pjmedia_type getType() { return type; }
    public pjsua_call_media_status getStatus() { return status; }
    public int getVideoCapDev() { return videoCapDev; }
    public int getVideoIncomingWindowId() { return videoIncomingWindowId; }
    public long getAudioRxRtpPacketsCnt() { return 0; }
    public long getAudioTxRtpPacketsCnt() { return 0; }
}
