// Stand-in for pjsua2's pjsua_state enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsua_state {
    PJSUA_STATE_NULL, PJSUA_STATE_CREATED, PJSUA_STATE_INIT, PJSUA_STATE_STARTING, PJSUA_STATE_RUNNING, PJSUA_STATE_CLOSING;

    public int swigValue() { return ordinal(); }
}
