// Stand-in for pjsua2's OnRegStateParam: a registration result.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    /**
     * No rdata here, unlike pjsua2's, which also carries the received response.
     */
    private final int status; private final pjsip_status_code code; private final String reason; private final long expiration;

    OnRegStateParam(int status, pjsip_status_code code, String reason, long expiration) {
        this.status = status; this.code = code; this.reason = reason; this.expiration = expiration;
    }
    public int getStatus() { return status; }
    public pjsip_status_code getCode() { return code; }
    public String getReason() { return reason; }
    public long getExpiration() { return expiration; }
}
