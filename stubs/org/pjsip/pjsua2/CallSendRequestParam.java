// Stand-in for pjsua2's CallSendRequestParam: keeps what is set.
package org.pjsip.pjsua2;

public class CallSendRequestParam {
    String method = ""; SipTxOption txOption = new SipTxOption();

    public void setMethod(String v) { method = v; }
    public void setTxOption(SipTxOption v) { txOption = v; }
}
