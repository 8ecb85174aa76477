// Stand-in for pjsua2's SipEventBody.
package org.pjsip.pjsua2;

public class SipEventBody {
    private final TsxStateEvent tsxState;

    SipEventBody(TsxStateEvent tsxState) { this.tsxState = tsxState; }
    public TsxStateEvent getTsxState() { return tsxState; }
}
