// Stand-in for pjsua2's AccountVideoConfig: keeps what is set.
package org.pjsip.pjsua2;

public class AccountVideoConfig {
    boolean autoTransmitOutgoing, autoShowIncoming; int defaultCaptureDevice = -1, defaultRenderDevice = -2;

    public void setAutoTransmitOutgoing(boolean v) { autoTransmitOutgoing = v; }
    public void setAutoShowIncoming(boolean v) { autoShowIncoming = v; }
    public void setDefaultCaptureDevice(int v) { defaultCaptureDevice = v; }
    public void setDefaultRenderDevice(int v) { defaultRenderDevice = v; }
}
