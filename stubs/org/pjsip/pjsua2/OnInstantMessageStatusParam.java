// Stand-in for pjsua2's OnInstantMessageStatusParam: the reply to a sent MESSAGE.
package org.pjsip.pjsua2;

/**
 * No userData or rdata, which pjsua2's version carries.
 */
public class OnInstantMessageStatusParam {
    private final pjsip_status_code code; private final String reason, toUri, msgBody;

    OnInstantMessageStatusParam(pjsip_status_code code, String reason, String toUri, String msgBody) {
        this.code = code; this.reason = reason; this.toUri = toUri; this.msgBody = msgBody;
    }
    public pjsip_status_code getCode() { return code; }
    public String getReason() { return reason; }
    public String getToUri() { return toUri; }
    public String getMsgBody() { return msgBody; }
}
