/*
 * Holds the state of one call: id, caller number and name, a video flag, the last status code and
 * comment, the invite state and the video size. It can be passed between components as a
 * Parcelable. The nested InvState and StatusCode classes give names to the integer values stored
 * in callState and lastStatusCode.
 */
package com.valletra.sdk.pjsua2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话实体类
 */
public class CallSession implements Parcelable {

    /**
     * This constant is not used as the default for callId, which starts at 0 until setCallId is
     * called.
     */
    public final static int INVALID_CALL_ID = -1;

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastStatusComment() {
        return lastStatusComment;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    private int callId;

    private String callerNumber;

    private String callerName;

    private boolean mediaHasVideoStream;

    private int lastStatusCode;

    private String lastStatusComment;

    /**
     * A new session reports InvState.INVALID (-1) until setCallState stores a real state.
     */
    private int callState = InvState.INVALID;


    private int videoWidth;

    private int videoHeight;

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public void setLastStatusCode(int lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public void setLastStatusComment(String lastStatusComment) {
        this.lastStatusComment = lastStatusComment;
    }

    public void setMediaHasVideoStream(boolean mediaHasVideoStream) {
        this.mediaHasVideoStream = mediaHasVideoStream;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Returns the flag set through setMediaHasVideoStream.
     */
    public boolean mediaHasVideo() {
        return mediaHasVideoStream;
    }

    /**
     * Leaves the strings null, the ints 0 and callState at INVALID.
     */
    public CallSession() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel string methods accept
     * null, so null caller fields and null comments survive the round trip.
     */
    public CallSession(Parcel in) {
        callId = in.readInt();
        callerNumber = in.readString();
        callerName = in.readString();
        mediaHasVideoStream = in.readByte() != 0;
        lastStatusCode = in.readInt();
        lastStatusComment = in.readString();
        callState = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
    }

    public static final Creator<CallSession> CREATOR = new Creator<CallSession>() {
        @Override
        public CallSession createFromParcel(Parcel in) {
            return new CallSession(in);
        }

        @Override
        public CallSession[] newArray(int size) {
            return new CallSession[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the wire format, and the Parcel constructor must mirror any change
     * made here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callId);
        dest.writeString(callerNumber);
        dest.writeString(callerName);
        dest.writeByte((byte) (mediaHasVideoStream ? 1 : 0));
        dest.writeInt(lastStatusCode);
        dest.writeString(lastStatusComment);
        dest.writeInt(callState);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
    }

    /**
     * These states run from INVALID (-1) through NULL (0) up to DISCONNECTED (6). The private
     * constructor stops anyone from creating an instance.
     */
    public static class InvState {
        public static final int INVALID = -1;
        public static final int NULL = 0;
        public static final int CALLING = 1;
        public static final int INCOMING = 2;
        public static final int EARLY = 3;
        public static final int CONNECTING = 4;
        public static final int CONFIRMED = 5;
        public static final int DISCONNECTED = 6;


        private InvState() {
        }
    }

    /**
     * These are named SIP response codes for comparing against lastStatusCode. They are listed by
     * class, 1xx to 6xx, with UNAUTHORIZED placed out of numeric order.
     */
    public static class StatusCode {
        public static final int TRYING = 100;
        public static final int RINGING = 180;
        public static final int CALL_BEING_FORWARDED = 181;
        public static final int QUEUED = 182;
        public static final int PROGRESS = 183;

        public static final int OK = 200;
        public static final int ACCEPTED = 202;

        public static final int MULTIPLE_CHOICES = 300;
        public static final int MOVED_PERMANENTLY = 301;
        public static final int MOVED_TEMPORARILY = 302;
        public static final int USE_PROXY = 305;
        public static final int ALTERNATIVE_SERVICE = 380;

        public static final int BAD_REQUEST = 400;
        public static final int PAYMENT_REQUIRED = 402;
        public static final int FORBIDDEN = 403;
        public static final int NOT_FOUND = 404;
        public static final int METHOD_NOT_ALLOWED = 405;
        public static final int NOT_ACCEPTABLE = 406;
        public static final int INTERVAL_TOO_BRIEF = 423;
        public static final int BUSY_HERE = 486;
        public static final int UNAUTHORIZED = 401;

        public static final int INTERNAL_SERVER_ERROR = 500;
        public static final int DECLINE = 603;
    }
}
