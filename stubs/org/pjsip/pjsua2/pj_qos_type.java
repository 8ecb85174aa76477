// Stand-in for pjsua2's pj_qos_type enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pj_qos_type {
    PJ_QOS_TYPE_BEST_EFFORT, PJ_QOS_TYPE_BACKGROUND, PJ_QOS_TYPE_VIDEO, PJ_QOS_TYPE_VOICE;

    public int swigValue() { return ordinal(); }
}
