// Stand-in for pjsua2's pjsua_dtmf_method enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsua_dtmf_method {
    PJSUA_DTMF_METHOD_RFC2833, PJSUA_DTMF_METHOD_SIP_INFO;

    public int swigValue() { return ordinal(); }
}
