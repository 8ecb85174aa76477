/*
 * Callbacks for SIP call events: incoming and outgoing calls, state changes with code and reason,
 * and transfer state.
 */
package com.valletra.sdk.listener;

import com.valletra.sdk.pjsua2.SipCall;

/**
 * 来电状态回调
 */
public interface CallListener {

    void onIncomingCall(SipCall sipCall);

    void onOutgoingCall(SipCall sipCall);

    void onStateChanged(SipCall sipCall, int callState, int code, String reason);

    void onTransferStateChanged(SipCall sipCall, SipCall.State state);
}
