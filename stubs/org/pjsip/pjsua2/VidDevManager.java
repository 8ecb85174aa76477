// Stand-in for pjsua2's VidDevManager: keeps each capture device's orientation; a device captures
// while its preview runs.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

public class VidDevManager {
    final Map<Integer, pjmedia_orient> orient = new HashMap<>();

    public void refreshDevs() {}
    /**
     * This stub ignores keep; pjsua2 honours it.
     */
    public void setCaptureOrient(int devId, pjmedia_orient v, boolean keep) { orient.put(devId, v); }
    public boolean isCaptureActive(int devId) { return VideoPreview.previewing.contains(devId); }
}
