// Stand-in for pjsua2's pjsua_stun_use enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsua_stun_use {
    PJSUA_STUN_USE_DEFAULT, PJSUA_STUN_USE_DISABLED;

    public int swigValue() { return ordinal(); }
}
