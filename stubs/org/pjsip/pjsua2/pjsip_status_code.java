// Stand-in for pjsua2's pjsip_status_code enum (SIP status codes the stand-in and the SDK use).
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_TRYING(100), PJSIP_SC_RINGING(180), PJSIP_SC_PROGRESS(183), PJSIP_SC_OK(200), PJSIP_SC_ACCEPTED(202),
    PJSIP_SC_UNAUTHORIZED(401), PJSIP_SC_FORBIDDEN(403), PJSIP_SC_NOT_FOUND(404), PJSIP_SC_REQUEST_TIMEOUT(408),
    PJSIP_SC_TEMPORARILY_UNAVAILABLE(480), PJSIP_SC_BUSY_HERE(486), PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500), PJSIP_SC_SERVICE_UNAVAILABLE(503), PJSIP_SC_DECLINE(603);

    private final int value;
    pjsip_status_code(int value) { this.value = value; }
    public int swigValue() { return value; }

    /**
     * Codes not listed, such as 407, throw here, though pjsua2's enum defines them.
     */
    public static pjsip_status_code swigToEnum(int value) {
        for (pjsip_status_code c : values()) if (c.value == value) return c;
        throw new IllegalArgumentException("No enum " + pjsip_status_code.class + " with value " + value);
    }
}
