// Stand-in for pjsua2's CallSendDtmfParam: keeps what is set.
package org.pjsip.pjsua2;

public class CallSendDtmfParam {
    pjsua_dtmf_method method; String digits = "";

    public void setMethod(pjsua_dtmf_method v) { method = v; }
    public void setDigits(String v) { digits = v; }
    public void delete() {}
}
