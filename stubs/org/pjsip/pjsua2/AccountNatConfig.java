// Stand-in for pjsua2's AccountNatConfig: keeps what is set.
package org.pjsip.pjsua2;

public class AccountNatConfig {
    pjsua_stun_use sipStunUse;

    public void setSipStunUse(pjsua_stun_use v) { sipStunUse = v; }
}
