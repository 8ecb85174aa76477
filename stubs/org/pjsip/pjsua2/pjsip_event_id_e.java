// Stand-in for pjsua2's pjsip_event_id_e enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsip_event_id_e {
    PJSIP_EVENT_UNKNOWN, PJSIP_EVENT_TIMER, PJSIP_EVENT_TX_MSG, PJSIP_EVENT_RX_MSG;

    public int swigValue() { return ordinal(); }
}
