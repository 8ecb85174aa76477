// Stand-in for pjsua2's pjmedia_orient enum (pjsip's values: the ordinals).
package org.pjsip.pjsua2;

public enum pjmedia_orient {
    PJMEDIA_ORIENT_UNKNOWN, PJMEDIA_ORIENT_NATURAL, PJMEDIA_ORIENT_ROTATE_90DEG, PJMEDIA_ORIENT_ROTATE_180DEG, PJMEDIA_ORIENT_ROTATE_270DEG;

    public int swigValue() { return ordinal(); }
}
