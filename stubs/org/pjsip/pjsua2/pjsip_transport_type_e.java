// Stand-in for pjsua2's pjsip_transport_type_e enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UNSPECIFIED, PJSIP_TRANSPORT_UDP, PJSIP_TRANSPORT_TCP;

    public int swigValue() { return ordinal(); }
}
