// Stand-in for pjsua2's SipTxOption: keeps what is set.
package org.pjsip.pjsua2;

public class SipTxOption {
    String contentType = "", msgBody = "";

    public void setContentType(String v) { contentType = v; }
    public void setMsgBody(String v) { msgBody = v; }
}
