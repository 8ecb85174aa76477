// Stand-in for pjsua2's CallVidSetStreamParam: keeps what is set.
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
    int capDev;

    public void setCapDev(int v) { capDev = v; }
}
