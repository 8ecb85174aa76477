// Stand-in for pjsua2's pjsip_evsub_state enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsip_evsub_state {
    PJSIP_EVSUB_STATE_NULL, PJSIP_EVSUB_STATE_SENT, PJSIP_EVSUB_STATE_ACCEPTED, PJSIP_EVSUB_STATE_PENDING, PJSIP_EVSUB_STATE_ACTIVE, PJSIP_EVSUB_STATE_TERMINATED;

    public int swigValue() { return ordinal(); }
}
