// Stand-in for pjsua2's UaConfig: keeps what is set.
package org.pjsip.pjsua2;

public class UaConfig {
    String userAgent; int natTypeInSdp; long maxCalls = 4;

    public void setUserAgent(String v) { userAgent = v; }
    public void setNatTypeInSdp(int v) { natTypeInSdp = v; }
    public void setMaxCalls(long v) { maxCalls = v; }
}
