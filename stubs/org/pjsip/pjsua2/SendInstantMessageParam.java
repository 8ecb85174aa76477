// Stand-in for pjsua2's SendInstantMessageParam: keeps what is set.
package org.pjsip.pjsua2;

public class SendInstantMessageParam {
    String contentType = "text/plain", content = "";

    public void setContentType(String v) { contentType = v; }
    public void setContent(String v) { content = v; }
}
