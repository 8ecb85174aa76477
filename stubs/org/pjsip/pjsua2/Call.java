// Stand-in for pjsua2's Call: runs the INVITE session with FarEnd (which answers outgoing calls at
// once) and reports each state and media change through the overridden callbacks.
package org.pjsip.pjsua2;

import static org.pjsip.pjsua2.pjsip_inv_state.*;

public class Call {
    private final Account account;
    volatile CallInfo info;
    private final AudioMedia audio = new AudioMedia();
    private volatile boolean deleted;

    public Call(Account acc) { this(acc, pjsua2.INVALID_ID); }

    /** For an incoming call: takes over the call that onIncomingCall announced. */
    public Call(Account acc, int callId) {
        account = acc;
        if (callId != pjsua2.INVALID_ID) {
            info = Endpoint.offered.remove(callId);
            if (info != null) Endpoint.calls.put(callId, this);
        }
    }

    public int getId() { return info == null ? pjsua2.INVALID_ID : info.id; }

    public CallInfo getInfo() {
        // Unchecked here; pjsua2 throws a checked java.lang.Exception for a call that is gone.
        if (info == null) throw new IllegalStateException("Invalid call");
        return info.copy();
    }

    /** The call's audio port; video has no Media object. */
    public Media getMedia(int index) {
        CallInfo i = info;
        return i != null && index < i.media.size() && i.media.get(index).type == pjmedia_type.PJMEDIA_TYPE_AUDIO ? audio : null;
    }

    public void makeCall(String dstUri, CallOpParam prm) {
        info = new CallInfo(Endpoint.callIds.getAndIncrement(), pjsip_role_e.PJSIP_ROLE_UAC, dstUri, prm.getOpt().videoCount > 0);
        Endpoint.calls.put(info.id, this);
        Endpoint.log("INVITE " + dstUri);
        state(PJSIP_INV_STATE_CALLING, 100, "Trying");
        state(PJSIP_INV_STATE_EARLY, 180, "Ringing");
        connect(); // the far end picks up
    }

    /** Provisional codes (180/183) ring; 200 answers. */
    public void answer(CallOpParam prm) {
        int code = prm.statusCode == null ? 200 : prm.statusCode.swigValue();
        if (code < 200) state(PJSIP_INV_STATE_EARLY, code, code == 183 ? "Session Progress" : "Ringing");
        else connect();
    }

    /** Before the answer: CANCEL (calling) or a rejection with the given code; after it: BYE. */
    public void hangup(CallOpParam prm) {
        Endpoint.post(() -> {
            pjsip_inv_state s = info.state;
            if (s == PJSIP_INV_STATE_CONNECTING || s == PJSIP_INV_STATE_CONFIRMED) disconnect(info.lastStatusCode.swigValue(), info.lastReason);
            else if (info.role == pjsip_role_e.PJSIP_ROLE_UAC) disconnect(487, "Request Terminated");
            else disconnect(prm.statusCode == null ? 603 : prm.statusCode.swigValue(), "Decline");
        });
    }

    public void setHold(CallOpParam prm) { media(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD); }

    public void reinvite(CallOpParam prm) { media(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE); }

    public void sendDtmf(CallSendDtmfParam prm) { FarEnd.received.add("DTMF " + prm.digits); }

    public void sendRequest(CallSendRequestParam prm) { FarEnd.received.add(prm.method + " " + prm.txOption.msgBody); }

    /**
     * Does nothing here; pjsua2 changes the call's video stream.
     */
    public void vidSetStream(pjsua_call_vid_strm_op op, CallVidSetStreamParam prm) {}

    public StreamStat getStreamStat(int mediaIndex) { return new StreamStat(); }

    /**
     * Only recorded for FarEnd: no onCallTransferStatus follows, unlike pjsua2, which reports the
     * REFER's progress there.
     */
    public void xfer(String dest, CallOpParam prm) { FarEnd.received.add("REFER " + dest); }

    public void xferReplaces(Call dest, CallOpParam prm) { FarEnd.received.add("REFER " + dest.getId()); }

    public void delete() {
        deleted = true;
        if (info != null) Endpoint.calls.remove(info.id, this);
    }

    /**
     * Only 0 or 1, not a native pointer: 0 once deleted or for null.
     */
    protected static long getCPtr(Call c) { return c == null || c.deleted ? 0 : 1; }

    /** Queues one state change (ignored once the call is over) and its onCallState. */
    void state(pjsip_inv_state s, int code, String reason) {
        Endpoint.post(() -> {
            if (info.state == PJSIP_INV_STATE_DISCONNECTED) return;
            CallInfo i = info.copy();
            i.state = s;
            i.lastStatusCode = pjsip_status_code.swigToEnum(code);
            i.lastReason = reason;
            info = i;
            Endpoint.log("call " + i.id + " state " + s + " " + code);
            onCallState(new OnCallStateParam());
        });
    }

    private void connect() {
        state(PJSIP_INV_STATE_CONNECTING, 200, "OK");
        media(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
        state(PJSIP_INV_STATE_CONFIRMED, 200, "OK");
    }

    /** Audio, plus video when both sides offer it, with the given status; then onCallMediaState. */
    private void media(pjsua_call_media_status status) {
        Endpoint.post(() -> {
            if (info.state == PJSIP_INV_STATE_DISCONNECTED) return;
            CallInfo i = info.copy();
            i.media = new CallMediaInfoVector();
            i.media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, status, -1, pjsua2.INVALID_ID));
            if (i.remVideoCount > 0) i.media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO, status,
                    account.config.getVideoConfig().defaultCaptureDevice, i.id));
            info = i;
            onCallMediaState(new OnCallMediaStateParam());
        });
    }

    /** Runs on the stack thread: DISCONNECTED with the final code, then the call id is free. */
    void disconnect(int code, String reason) {
        if (info.state == PJSIP_INV_STATE_DISCONNECTED) return;
        CallInfo i = info.copy();
        i.state = PJSIP_INV_STATE_DISCONNECTED;
        i.lastStatusCode = pjsip_status_code.swigToEnum(code);
        i.lastReason = reason;
        i.media = new CallMediaInfoVector();
        info = i;
        Endpoint.calls.remove(i.id, this);
        Endpoint.log("call " + i.id + " disconnected " + code);
        onCallState(new OnCallStateParam());
    }

    public void onCallState(OnCallStateParam prm) {}
    public void onCallMediaState(OnCallMediaStateParam prm) {}
    public void onCallTxOffer(OnCallTxOfferParam prm) {}
    public void onCallTransferRequest(OnCallTransferRequestParam prm) {}
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {}
    public void onCallReplaced(OnCallReplacedParam prm) {}
    public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {}
    public void onDtmfDigit(OnDtmfDigitParam prm) {}
    public void onCallTsxState(OnCallTsxStateParam prm) {}
}
