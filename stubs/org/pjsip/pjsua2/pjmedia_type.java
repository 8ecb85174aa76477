// Stand-in for pjsua2's pjmedia_type enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjmedia_type {
    PJMEDIA_TYPE_NONE, PJMEDIA_TYPE_AUDIO, PJMEDIA_TYPE_VIDEO;

    public int swigValue() { return ordinal(); }
}
