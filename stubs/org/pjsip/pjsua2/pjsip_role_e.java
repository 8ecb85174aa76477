// Stand-in for pjsua2's pjsip_role_e enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsip_role_e {
    PJSIP_ROLE_UAC, PJSIP_ROLE_UAS;

    public int swigValue() { return ordinal(); }
}
