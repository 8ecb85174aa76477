// Stand-in for pjsua2's Buddy: sends MESSAGE to FarEnd, whose reply reaches the account's onInstantMessageStatus.
package org.pjsip.pjsua2;

public class Buddy {
    private Account account;
    private BuddyConfig config;
    private boolean subscribed;

    public void create(Account acc, BuddyConfig cfg) {
        account = acc;
        config = cfg;
    }

    public void sendInstantMessage(SendInstantMessageParam prm) {
        Account acc = account;
        String to = config.getUri(), body = prm.content;
        FarEnd.received.add("MESSAGE " + to + " " + body);
        Endpoint.post(() -> acc.onInstantMessageStatus(new OnInstantMessageStatusParam(
                pjsip_status_code.swigToEnum(FarEnd.messageCode), FarEnd.messageReason, to, body)));
    }

    public void subscribePresence(boolean subscribe) { subscribed = subscribe; }

    /**
     * Here getInfo shows the buddy online as soon as it is subscribed, and onBuddyState never
     * fires; pjsua2 reports both only after the SUBSCRIBE exchange.
     */
    public BuddyInfo getInfo() {
        return subscribed ? new BuddyInfo(pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE, pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE)
                : new BuddyInfo(pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL, pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN);
    }

    public void delete() {}

    public void onBuddyState() {}
}
