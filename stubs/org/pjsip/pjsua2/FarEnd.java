// The pjsua2 stand-in's far end (registrar, remote phones and door stations): what the other side of
// the SIP link does. It answers outgoing calls at once; tests and demos drive the rest through it.
package org.pjsip.pjsua2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FarEnd {
    static volatile int registerCode = 200, messageCode = 200;
    static volatile String registerReason = "OK", messageReason = "OK";
    /** What the far end got from this side: "MESSAGE to body", "DTMF digits", "INFO body", "REFER dest". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private FarEnd() {}

    /** The registrar's reply to the next REGISTERs (e.g. 403 "Forbidden"). */
    public static void replyToRegister(int code, String reason) {
        registerCode = code;
        registerReason = reason;
    }

    /** The reply to the next MESSAGEs (e.g. 404 "Not Found"). */
    public static void replyToMessage(int code, String reason) {
        messageCode = code;
        messageReason = reason;
    }

    /** An INVITE from fromUri (e.g. "\"Door\" <sip:8001@host>") to the default account; returns the call id. */
    public static int call(String fromUri, boolean video) {
        Account acc = Endpoint.defaultAccount();
        if (acc == null) throw new IllegalStateException("no account");
        int id = Endpoint.callIds.getAndIncrement();
        CallInfo info = new CallInfo(id, pjsip_role_e.PJSIP_ROLE_UAS, fromUri, video);
        info.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        Endpoint.offered.put(id, info);
        String invite = "INVITE " + acc.config.idUri + " SIP/2.0\r\nFrom: " + fromUri + "\r\nTo: " + acc.config.idUri + "\r\n\r\n";
        Endpoint.post(() -> acc.onIncomingCall(new OnIncomingCallParam(id, new SipRxData(invite))));
        return id;
    }

    /** The far end ends the call: BYE once answered, else CANCEL (incoming) or 486 Busy (outgoing). */
    public static void hangUp(int callId) {
        Endpoint.post(() -> {
            Call c = Endpoint.calls.get(callId);
            if (c == null) return;
            pjsip_inv_state s = c.info.state;
            if (s == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING || s == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) c.disconnect(200, "OK");
            else if (c.info.role == pjsip_role_e.PJSIP_ROLE_UAS) c.disconnect(487, "Request Terminated");
            else c.disconnect(486, "Busy Here");
        });
    }

    /** A MESSAGE from fromUri to the default account. */
    public static void message(String fromUri, String body) {
        Account acc = Endpoint.defaultAccount();
        Endpoint.post(() -> acc.onInstantMessage(new OnInstantMessageParam(fromUri, acc.config.idUri, body)));
    }

    /** A DTMF digit (RFC 2833) within a call. */
    public static void dtmf(int callId, String digit) {
        Endpoint.post(() -> {
            Call c = Endpoint.calls.get(callId);
            if (c != null) c.onDtmfDigit(new OnDtmfDigitParam(digit));
        });
    }

    /** An INFO request within a call. */
    public static void info(int callId, String body) {
        Endpoint.post(() -> {
            Call c = Endpoint.calls.get(callId);
            if (c == null) return;
            SipRxData rdata = new SipRxData("INFO " + c.info.remoteUri + " SIP/2.0\r\nContent-Type: text/plain\r\n\r\n" + body);
            c.onCallTsxState(new OnCallTsxStateParam(new SipEvent(new SipEventBody(new TsxStateEvent(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, rdata)))));
        });
    }

    static void reset() {
        replyToRegister(200, "OK");
        replyToMessage(200, "OK");
        received.clear();
    }
}
