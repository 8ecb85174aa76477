// Stand-in for pjsua2's AccountRegConfig: keeps what is set.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    String registrarUri = ""; long timeoutSec = 300, retryIntervalSec;

    public void setRegistrarUri(String v) { registrarUri = v; }
    public void setTimeoutSec(long v) { timeoutSec = v; }
    public void setRetryIntervalSec(long v) { retryIntervalSec = v; }
}
