// Stand-in for pjsua2's TsxStateEventSrc: the message that changed a transaction.
package org.pjsip.pjsua2;

public class TsxStateEventSrc {
    private final SipRxData rdata;

    TsxStateEventSrc(SipRxData rdata) { this.rdata = rdata; }
    public SipRxData getRdata() { return rdata; }
}
