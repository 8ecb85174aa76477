// Stand-in for pjsua2's PresenceStatus.
package org.pjsip.pjsua2;

/**
 * Keeps only status, unlike pjsua2.
 */
public class PresenceStatus {
    private final pjsua_buddy_status status;

    PresenceStatus(pjsua_buddy_status status) { this.status = status; }
    public pjsua_buddy_status getStatus() { return status; }
}
