/*
 * Wraps a pjsua2 Buddy and keeps its BuddyConfig. It also turns the buddy's presence state into a
 * small integer code.
 */
package com.valletra.sdk.pjsua2;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

public class CustomBuddy extends Buddy {
    private static final String TAG = CustomBuddy.class.getSimpleName();
    public BuddyConfig cfg;

    public CustomBuddy(BuddyConfig cfg) {
        this.cfg = cfg;
    }

    /**
     * This override is empty, so presence changes trigger nothing. The state is read only when
     * getStatusCode is called.
     */
    @Override
    public void onBuddyState() {
    }

    /**
     * Returns 0 when the subscription is active and the buddy is online, and 1 when it is active
     * and offline. In every other case it returns -1: when getInfo throws, when the subscription
     * is not active, or when any other status is reported.
     */
    int getStatusCode() {
        int code = -1;
        BuddyInfo pbi;
        try {
            pbi = getInfo();
        } catch (Exception e) {
            return code;
        }
        if (pbi.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
            Logger.d(TAG, "status name " + pbi.getPresStatus().getStatus().toString());
            if (pbi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
                code = 0;
            } else if (pbi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
                code = 1;
            }
        }
        return code;
    }
}
