// Stand-in for pjsua2's pj_log_decoration enum (pjsip's values).
package org.pjsip.pjsua2;

public enum pj_log_decoration {
    PJ_LOG_HAS_DAY_NAME(1), PJ_LOG_HAS_YEAR(2), PJ_LOG_HAS_MONTH(4), PJ_LOG_HAS_DAY_OF_MON(8);

    private final int value;
    pj_log_decoration(int value) { this.value = value; }
    public int swigValue() { return value; }
}
