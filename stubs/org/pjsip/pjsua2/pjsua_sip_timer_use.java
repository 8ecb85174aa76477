// Stand-in for pjsua2's pjsua_sip_timer_use enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsua_sip_timer_use {
    PJSUA_SIP_TIMER_INACTIVE, PJSUA_SIP_TIMER_OPTIONAL, PJSUA_SIP_TIMER_REQUIRED, PJSUA_SIP_TIMER_ALWAYS;

    public int swigValue() { return ordinal(); }
}
