/*
 * Empty implementation of CallListener: every method has an empty body, so a subclass can override
 * only the call events it cares about.
 */
package com.valletra.sdk.listener;

import com.valletra.sdk.pjsua2.SipCall;

/**
 * 来电状态回调简单类
 */

public class SimpleCallListener implements CallListener {

    @Override
    public void onIncomingCall(SipCall sipCall) {

    }
    @Override
    public void onOutgoingCall(SipCall sipCall) {

    }
    @Override
    public void onStateChanged(SipCall sipCall, int callState,
                               int code, String reason) {

    }

    @Override
    public void onTransferStateChanged(SipCall sipCall, SipCall.State state) {

    }

}
