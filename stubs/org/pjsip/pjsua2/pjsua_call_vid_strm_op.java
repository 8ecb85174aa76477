// Stand-in for pjsua2's pjsua_call_vid_strm_op enum (pjsip's values).
package org.pjsip.pjsua2;

public enum pjsua_call_vid_strm_op {
    PJSUA_CALL_VID_STRM_NO_OP(0), PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV(4);

    private final int value;
    pjsua_call_vid_strm_op(int value) { this.value = value; }
    public int swigValue() { return value; }
}
