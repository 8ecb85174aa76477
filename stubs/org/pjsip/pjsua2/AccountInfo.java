// Stand-in for pjsua2's AccountInfo: the registration state.
package org.pjsip.pjsua2;

public class AccountInfo {
    private final boolean regIsActive; private final int regLastErr;

    AccountInfo(boolean regIsActive, int regLastErr) { this.regIsActive = regIsActive; this.regLastErr = regLastErr; }
    public boolean getRegIsActive() { return regIsActive; }
    public int getRegLastErr() { return regLastErr; }
}
