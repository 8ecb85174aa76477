// Stand-in for pjsua2's Account (with the vendor's createLocal/setTransport): registers through
// FarEnd's registrar and hands incoming calls and messages to the overridden callbacks.
package org.pjsip.pjsua2;

public class Account {
    AccountConfig config;
    private volatile boolean deleted, regActive;
    private volatile int regLastErr, transportId = pjsua2.INVALID_ID;

    public void create(AccountConfig cfg) {
        config = cfg;
        Endpoint.accounts.add(this);
        if (!cfg.getRegConfig().registrarUri.isEmpty()) register(true);
    }

    /** A direct-IP account on the given transport: nothing to register. */
    public void createLocal(AccountConfig cfg, String displayName, int transportId, boolean makeDefault) {
        config = cfg;
        this.transportId = transportId;
        Endpoint.accounts.add(this);
    }

    public void setTransport(int transportId) { this.transportId = transportId; }

    public void setRegistration(boolean renew) { register(renew); }

    /** REGISTER (renew) or un-REGISTER; the registrar's reply comes back through onRegState. */
    void register(boolean renew) {
        Endpoint.post(() -> {
            if (deleted) return;
            int code = renew ? FarEnd.registerCode : 200;
            String reason = renew ? FarEnd.registerReason : "OK";
            boolean ok = code / 100 == 2;
            regActive = renew && ok;
            regLastErr = ok ? 0 : 170000 + code; // PJSIP_ERRNO_FROM_SIP_STATUS
            Endpoint.log("REGISTER " + config.getRegConfig().registrarUri + ": " + code + " " + reason);
            onRegState(new OnRegStateParam(0, pjsip_status_code.swigToEnum(code), reason, regActive ? config.getRegConfig().timeoutSec : 0));
        });
    }

    public boolean isValid() { return config != null && !deleted; }

    public AccountInfo getInfo() { return new AccountInfo(regActive, regLastErr); }

    public void delete() {
        deleted = true;
        Endpoint.accounts.remove(this);
    }

    /**
     * Only 0 or 1, not a native pointer: 0 once deleted or for null.
     */
    protected static long getCPtr(Account a) { return a == null || a.deleted ? 0 : 1; }

    public void onRegState(OnRegStateParam prm) {}
    public void onIncomingCall(OnIncomingCallParam prm) {}
    public void onInstantMessage(OnInstantMessageParam prm) {}
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {}
}
