// Stand-in for pjsua2's VideoPreviewOpParam.
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {
    private VideoWindowHandle window = new VideoWindowHandle();

    public VideoWindowHandle getWindow() { return window; }
    public void setWindow(VideoWindowHandle v) { window = v; }
}
