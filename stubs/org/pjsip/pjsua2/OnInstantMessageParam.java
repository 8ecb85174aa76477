// Stand-in for pjsua2's OnInstantMessageParam: a received MESSAGE.
package org.pjsip.pjsua2;

/**
 * No contentType, contactUri or rdata, unlike pjsua2's version.
 */
public class OnInstantMessageParam {
    private final String fromUri, toUri, msgBody;

    OnInstantMessageParam(String fromUri, String toUri, String msgBody) { this.fromUri = fromUri; this.toUri = toUri; this.msgBody = msgBody; }
    public String getFromUri() { return fromUri; }
    public String getToUri() { return toUri; }
    public String getMsgBody() { return msgBody; }
}
