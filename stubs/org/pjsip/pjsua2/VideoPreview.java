// Stand-in for pjsua2's VideoPreview: a capture device's preview, started or stopped.
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoPreview {
    /** The capture devices whose preview runs (the stand-in's only capture). */
    static final Set<Integer> previewing = ConcurrentHashMap.newKeySet();
    final int devId; VideoPreviewOpParam param;

    public VideoPreview(int devId) { this.devId = devId; }
    public void start(VideoPreviewOpParam v) { param = v; previewing.add(devId); }
    public void stop() { param = null; previewing.remove(devId); }
    public void delete() { stop(); }
}
