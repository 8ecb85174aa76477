// Stand-in for pjsua2's TransportConfig: keeps what is set (port 0: the default 5060).
package org.pjsip.pjsua2;

public class TransportConfig {
    pj_qos_type qosType; long port;

    public void setQosType(pj_qos_type v) { qosType = v; }
    public void setPort(long v) { port = v; }
}
