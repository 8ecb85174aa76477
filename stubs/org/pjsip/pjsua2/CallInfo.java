// Stand-in for pjsua2's CallInfo: a call's state as the stand-in keeps it (getInfo() hands out copies;
// the media list is replaced, never changed in place).
package org.pjsip.pjsua2;

public class CallInfo implements Cloneable {
    int id; pjsip_role_e role; String remoteUri; boolean remOfferer; long remVideoCount;
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    pjsip_status_code lastStatusCode = pjsip_status_code.PJSIP_SC_TRYING; String lastReason = "";
    CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(int id, pjsip_role_e role, String remoteUri, boolean video) {
        this.id = id; this.role = role; this.remoteUri = remoteUri; remOfferer = role == pjsip_role_e.PJSIP_ROLE_UAS; remVideoCount = video ? 1 : 0;
    }
    public pjsip_role_e getRole() { return role; }
    public String getRemoteUri() { return remoteUri; }
    public boolean getRemOfferer() { return remOfferer; }
    public long getRemVideoCount() { return remVideoCount; }
    public pjsip_inv_state getState() { return state; }
    public pjsip_status_code getLastStatusCode() { return lastStatusCode; }
    public String getLastReason() { return lastReason; }
    public CallMediaInfoVector getMedia() { return media; }

    /**
     * This is a shallow clone, so all copies share one media list, whereas each pjsua2 getInfo
     * returns its own.
     */
    CallInfo copy() {
        try {
            return (CallInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
