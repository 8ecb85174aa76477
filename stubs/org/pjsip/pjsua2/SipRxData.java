// Stand-in for pjsua2's SipRxData: a received SIP message.
package org.pjsip.pjsua2;

public class SipRxData {
    private final String wholeMsg;

    SipRxData(String wholeMsg) { this.wholeMsg = wholeMsg; }
    public String getWholeMsg() { return wholeMsg; }
}
