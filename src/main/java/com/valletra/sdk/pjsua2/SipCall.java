/*
 * Declares the call-control contract for one SIP call on top of PJSUA2. It covers placing,
 * answering, holding, muting and ending the call, routing video to Android surfaces, and switching
 * or rotating capture. It also covers sending DTMF, transfers, messages and INFO requests, and
 * reading status, statistics and identity. Call-event and INFO-message listeners are added and
 * removed in matching pairs. Two nested holders supply int constants for SIP response codes and
 * call states.
 */
package com.valletra.sdk.pjsua2;

import android.view.Surface;

import com.valletra.sdk.listener.CallInfoMessageListener;
import com.valletra.sdk.listener.CallListener;
import com.valletra.sdk.listener.VideoEnableListener;

import java.util.List;

import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.pjsip_status_code;

public interface SipCall {

    void addCallListener(CallListener callListener);

    void removeCallListener(CallListener callListener);

    void addCallInfoMessageListener(CallInfoMessageListener callInfoMessageListener);

    void removeCallInfoMessageListener(CallInfoMessageListener callInfoMessageListener);

    void makeCall(String uri, boolean isVideo);

    void setVideoSurface(Surface videoSurface);

    void setVideoSurface(Surface videoSurface, VideoEnableListener videoEnableListener);

    void setPreviewSurface(Surface previewSurface);

    void setMute(boolean isMute);

    void setMuteAndReleaseAud(boolean isMute);

    void setHold(boolean isHold);

    void switchVideoCaptureDevice();

    void changeVideoOrientation(int rotation);

    void hangUp(pjsip_status_code statusCode);

    void hangUp();

    void answer();

    boolean toggleHold();

    boolean toggleMute();

    void stopRing();

    void sendDTMF(String digits);

    void transferTo(String destination);

    void transferTo(SipCall dstCall);

    void sendMessage(String destUri, String body, String mimeType);

    void sendInfoRequest(String msg);

    boolean isIncoming();

    int getCallLastStatusCode();

    String getCalleeUri();

    List<StreamStat> getStreamStats();

    long getCallAudioRxRtpPacketsCnt();

    long getCallAudioTxRtpPacketsCnt();

    ISipCore getSipCore();

    String getCallLastReason();

    SipCallSetting getSipCallSetting();

    boolean isVideo();

    int getCallId();

    String getCalleeName();

    String getSipNum();

    boolean isFrontCamera();

    String getRdataMessage();

    int getCallState();

    /**
     * Integer SIP response codes grouped by class: 1xx provisional, 2xx success, 3xx redirection,
     * 4xx client error, 5xx server error, 6xx global failure; only a subset of each class is
     * listed.
     */
    class StatusCode {
        public static final int TRYING = 100,
                RINGING = 180,
                CALL_BEING_FORWARDED = 181,
                QUEUED = 182,
                PROGRESS = 183,

        OK = 200,
                ACCEPTED = 202,

        MULTIPLE_CHOICES = 300,
                MOVED_PERMANENTLY = 301,
                MOVED_TEMPORARILY = 302,
                USE_PROXY = 305,
                ALTERNATIVE_SERVICE = 380,

        BAD_REQUEST = 400,
                UNAUTHORIZED = 401,
                PAYMENT_REQUIRED = 402,
                FORBIDDEN = 403,
                NOT_FOUND = 404,
                METHOD_NOT_ALLOWED = 405,
                NOT_ACCEPTABLE = 406,
                INTERVAL_TOO_BRIEF = 423,
                BUSY_HERE = 486,

        INTERNAL_SERVER_ERROR = 500,

        DECLINE = 603;

    }

    /**
     * Call states numbered like PJSIP invite-session states, from NULL 0 to DISCONNECTED 6, plus
     * INVALID -1 below that range.
     */
    class State {
        public static final int INVALID = -1,
                NULL = 0,
                CALLING = 1,
                INCOMING = 2,
                EARLY = 3,
                CONNECTING = 4,
                CONFIRMED = 5,
                DISCONNECTED = 6;

        /**
         * Private so the class serves only as a constant holder and cannot be instantiated.
         */
        private State() {
        }
    }

}
