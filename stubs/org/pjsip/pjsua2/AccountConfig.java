// Stand-in for pjsua2's AccountConfig: the account's settings.
package org.pjsip.pjsua2;

public class AccountConfig {
    String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountCallConfig callConfig = new AccountCallConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();
    private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public void setIdUri(String v) { idUri = v; }
    public AccountRegConfig getRegConfig() { return regConfig; }
    public AccountSipConfig getSipConfig() { return sipConfig; }
    public AccountCallConfig getCallConfig() { return callConfig; }
    public AccountNatConfig getNatConfig() { return natConfig; }
    public AccountMediaConfig getMediaConfig() { return mediaConfig; }
    public AccountVideoConfig getVideoConfig() { return videoConfig; }
}
