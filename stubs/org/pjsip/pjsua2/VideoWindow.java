// Stand-in for pjsua2's VideoWindow: keeps the window it renders to.
package org.pjsip.pjsua2;

public class VideoWindow {
    final int id; VideoWindowHandle window;

    public VideoWindow(int id) { this.id = id; }
    public void setWindow(VideoWindowHandle v) { window = v; }
    public void delete() { window = null; }
}
