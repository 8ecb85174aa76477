// Stand-in for pjsua2's VideoPreview: a capture device's preview, started or stopped.
package org.pjsip.pjsua2;

public class VideoPreview {
    final int devId; VideoPreviewOpParam param;

    public VideoPreview(int devId) { this.devId = devId; }
    public void start(VideoPreviewOpParam v) { param = v; }
    public void stop() { param = null; }
    public void delete() { param = null; }
}
