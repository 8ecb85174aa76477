// Stand-in for pjsua2's BuddyInfo: the presence subscription's state.
package org.pjsip.pjsua2;

public class BuddyInfo {
    private final pjsip_evsub_state subState; private final PresenceStatus presStatus;

    BuddyInfo(pjsip_evsub_state subState, pjsua_buddy_status status) { this.subState = subState; presStatus = new PresenceStatus(status); }
    public pjsip_evsub_state getSubState() { return subState; }
    public PresenceStatus getPresStatus() { return presStatus; }
}
