// Stand-in for pjsua2's WindowHandle: keeps the window (a Surface).
package org.pjsip.pjsua2;

public class WindowHandle {
    Object window;

    public void setWindow(Object v) { window = v; }
}
