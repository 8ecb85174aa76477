// Stand-in for pjsua2's TsxStateEvent: a transaction's change and what caused it.
package org.pjsip.pjsua2;

public class TsxStateEvent {
    private final pjsip_event_id_e type; private final TsxStateEventSrc src;

    TsxStateEvent(pjsip_event_id_e type, SipRxData rdata) { this.type = type; src = new TsxStateEventSrc(rdata); }
    public pjsip_event_id_e getType() { return type; }
    public TsxStateEventSrc getSrc() { return src; }
}
