// Stand-in for pjsua2's AccountMediaConfig.
package org.pjsip.pjsua2;

public class AccountMediaConfig {
    private final TransportConfig transportConfig = new TransportConfig();

    public TransportConfig getTransportConfig() { return transportConfig; }
}
