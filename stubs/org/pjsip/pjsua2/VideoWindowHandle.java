// Stand-in for pjsua2's VideoWindowHandle.
package org.pjsip.pjsua2;

public class VideoWindowHandle {
    private final WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() { return handle; }
}
