// Stand-in for pjsua2's AccountCallConfig: keeps what is set.
package org.pjsip.pjsua2;

public class AccountCallConfig {
    pjsua_sip_timer_use timerUse; long timerMinSESec = 90, timerSessExpiresSec = 1800;

    public void setTimerUse(pjsua_sip_timer_use v) { timerUse = v; }
    public void setTimerMinSESec(long v) { timerMinSESec = v; }
    public void setTimerSessExpiresSec(long v) { timerSessExpiresSec = v; }
}
