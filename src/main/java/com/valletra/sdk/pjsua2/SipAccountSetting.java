/*
 * Holds per-account SIP tuning with defaults: no TCP transport parameter, digest authentication,
 * 120 s registration expiry, a 300 s retry interval, 90 s session-expires and min-SE, and the
 * front camera as capture device. SipAccountBuilder.build copies these values into the
 * AccountConfig, and the builder's equals compares this object as part of account equality. Every
 * setter returns this for chaining, except setUseDefaultCaptureDeviceOnly.
 */
package com.valletra.sdk.pjsua2;

import java.util.Objects;

//sip账户设置
public class SipAccountSetting {
    /**
     * Passed as the AuthCredInfo scheme in SipAccountBuilder.build.
     */
    public static final String AUTH_TYPE_PLAIN = "plain";
    public static final String AUTH_TYPE_DIGEST = "digest";
    private boolean tcpTransport = false;
    private String authenticationType = AUTH_TYPE_DIGEST;
    /**
     * Seconds, passed to the registration timeout. Registration is refreshed within this window.
     */
    private int regExpirationTimeout = 120;
    /**
     * Seconds. This value and minSESec feed the required session timer and start equal at 90.
     */
    private long sessExpiresSec = 90;
    private long minSESec = 90;
    /**
     * Seconds, given to the registration retry interval.
     */
    private long retryIntervalSec = 300;
    private int defaultCaptureDevice = SipConstants.FRONT_CAMERA_CAPTURE_DEVICE;

    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }

    public SipAccountSetting setDefaultCaptureDevice(int defaultCaptureDevice) {
        this.defaultCaptureDevice = defaultCaptureDevice;
        return this;
    }

    /**
     * Equality covers transport, the four timer values and useDefaultCaptureDeviceOnly, and
     * hashCode hashes the same fields, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SipAccountSetting that = (SipAccountSetting) o;
        if (tcpTransport != that.isTcpTransport()) return false;
        if (regExpirationTimeout != that.getRegExpirationTimeout()) return false;
        if (retryIntervalSec != that.getRetryIntervalSec()) return false;
        if (sessExpiresSec != that.getSessExpiresSec()) return false;
        if (minSESec != that.getMinSESec()) return false;
        if (useDefaultCaptureDeviceOnly != that.isUseDefaultCaptureDeviceOnly())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tcpTransport, regExpirationTimeout, retryIntervalSec, sessExpiresSec, minSESec, useDefaultCaptureDeviceOnly);
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public long getMinSESec() {
        return minSESec;
    }

    public int getRegExpirationTimeout() {
        return regExpirationTimeout;
    }

    public long getRetryIntervalSec() {
        return retryIntervalSec;
    }

    public long getSessExpiresSec() {
        return sessExpiresSec;
    }

    public boolean isTcpTransport() {
        return tcpTransport;
    }

    public boolean isUseDefaultCaptureDeviceOnly() {
        return useDefaultCaptureDeviceOnly;
    }

    public SipAccountSetting setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
        return this;
    }

    public SipAccountSetting setMinSESec(long minSESec) {
        this.minSESec = minSESec;
        return this;
    }

    public SipAccountSetting setRegExpirationTimeout(int regExpirationTimeout) {
        this.regExpirationTimeout = regExpirationTimeout;
        return this;
    }

    public SipAccountSetting setRetryIntervalSec(long retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public SipAccountSetting setSessExpiresSec(long sessExpiresSec) {
        this.sessExpiresSec = sessExpiresSec;
        return this;
    }

    public SipAccountSetting setTcpTransport(boolean tcpTransport) {
        this.tcpTransport = tcpTransport;
        return this;
    }

    /**
     * Counted in equals and hashCode, but build() does not read it.
     */
    private boolean useDefaultCaptureDeviceOnly = false;

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setUseDefaultCaptureDeviceOnly(boolean useDefaultCaptureDeviceOnly) {
        this.useDefaultCaptureDeviceOnly = useDefaultCaptureDeviceOnly;
    }
}
