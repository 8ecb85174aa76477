// Stand-in for pjsua2's pjsua_call_media_status enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_NONE, PJSUA_CALL_MEDIA_ACTIVE, PJSUA_CALL_MEDIA_LOCAL_HOLD;

    public int swigValue() { return ordinal(); }
}
