// Stand-in for pjsua2's OnCallTsxStateParam: a transaction event within a call.
package org.pjsip.pjsua2;

public class OnCallTsxStateParam {
    private final SipEvent e;

    OnCallTsxStateParam(SipEvent e) { this.e = e; }
    public SipEvent getE() { return e; }
}
