// Stand-in for pjsua2's CallOpParam: keeps what is set.
package org.pjsip.pjsua2;

public class CallOpParam {
    pjsip_status_code statusCode; private final CallSetting opt = new CallSetting();

    public void setStatusCode(pjsip_status_code v) { statusCode = v; }
    public CallSetting getOpt() { return opt; }
}
