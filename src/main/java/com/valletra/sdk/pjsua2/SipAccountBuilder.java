/*
 * Collects a SIP account's username, password, optional display name, host, port and a
 * SipAccountSetting, then build() turns them into a pjsua2 AccountConfig. The id, registrar and
 * proxy URIs are derived from host and port inside build(), so every setter must run before
 * build(); an AccountConfig that was already built does not see later changes. isValid() only
 * checks that username, password and host are non-empty, and build() does not call it.
 * SipAccountImpl bases its own equality on equals here.
 */
package com.valletra.sdk.pjsua2;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.pj_qos_type;
import org.pjsip.pjsua2.pjsua_sip_timer_use;
import org.pjsip.pjsua2.pjsua_stun_use;

public class SipAccountBuilder {
    private String username;
    private String password;
    protected String displayName;
    private String host;
    /**
     * Defaults to 5060. It is written into both the registrar and the proxy URI, so the port
     * always appears explicitly. For host h that gives sip:h:5060.
     */
    protected int port = 5060;
    protected SipAccountSetting sipAccountSetting = new SipAccountSetting();

    /**
     * Same form as the registrar URI, but it gets ;transport=tcp when the setting asks for TCP,
     * for example sip:h:5060;transport=tcp. The transport parameter is added only here, never to
     * the registrar URI.
     */
    private String getProxyUri() {
        StringBuilder builder = new StringBuilder();
        builder.append("sip:").append(host);
        builder.append(":").append(port);
        if (sipAccountSetting.isTcpTransport()) {
            builder.append(";transport=tcp");
        }
        return builder.toString();
    }

    private String getRegistrarUri() {
        StringBuilder builder = new StringBuilder();
        builder.append("sip:").append(host);
        builder.append(":").append(port);
        return builder.toString();
    }

    public AccountConfig build() {
        AccountConfig config = new AccountConfig();
        config.getMediaConfig().getTransportConfig().setQosType(pj_qos_type.PJ_QOS_TYPE_VOICE);
        // getDisplayName falls back to the username, so the bare URI is used only when that result
        // is an empty string. With display name Alice, username 100 and host h, the id becomes
        // "Alice" <sip:100@h>.
        config.setIdUri(getDisplayName().isEmpty() ? getIdUri() :
                "\"" + getDisplayName() + "\" <" + getIdUri() + ">");
        config.getRegConfig().setRegistrarUri(getRegistrarUri());
        // The realm "*" lets this single credential answer a challenge from any realm. The scheme
        // comes from the setting, which defaults to digest.
        AuthCredInfo authCredInfo = new AuthCredInfo(sipAccountSetting.getAuthenticationType(), "*", getUsername(), 0, getPassword());
        config.getSipConfig().getAuthCreds().add(authCredInfo);
        config.getSipConfig().getProxies().add(getProxyUri());
        config.getRegConfig().setTimeoutSec(sipAccountSetting.getRegExpirationTimeout());
        config.getRegConfig().setRetryIntervalSec(sipAccountSetting.getRetryIntervalSec());
        // Session timers are required, and their min-SE and session-expires values come from the
        // settings (90 s each by default).
        config.getCallConfig().setTimerUse(pjsua_sip_timer_use.PJSUA_SIP_TIMER_REQUIRED);
        config.getCallConfig().setTimerMinSESec(sipAccountSetting.getMinSESec());
        config.getCallConfig().setTimerSessExpiresSec(sipAccountSetting.getSessExpiresSec());
        config.getNatConfig().setSipStunUse(pjsua_stun_use.PJSUA_STUN_USE_DISABLED);
        config.getVideoConfig().setAutoTransmitOutgoing(true);
        config.getVideoConfig().setAutoShowIncoming(true);
        // The capture device comes from the per-account setting, while the render device is a
        // fixed constant.
        config.getVideoConfig().setDefaultCaptureDevice(sipAccountSetting.getDefaultCaptureDevice());
        config.getVideoConfig().setDefaultRenderDevice(SipConstants.DEFAULT_RENDER_DEVICE);
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SipAccountBuilder that = (SipAccountBuilder) o;

        // Compares username, password, display name, host, port and settings in turn. The closing
        // id URI check is built only from username and host, which are already compared by then.
        if (username != null ? !username.equals(that.getUsername()) : that.getUsername() != null)
            return false;
        if (password != null ? !password.equals(that.getPassword()) : that.getPassword() != null)
            return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (host != null ? !host.equals(that.getHost()) : that.getHost() != null)
            return false;
        if (port != that.getPort())
            return false;
        if (!sipAccountSetting.equals(that.sipAccountSetting)) return false;
        return getIdUri().equals(that.getIdUri());
    }

    public String getDisplayName() {
        return displayName == null ? username : displayName;
    }

    public String getHost() {
        return host;
    }

    /**
     * Plain sip:user@host with no port, for example sip:100@h. Java string concatenation turns a
     * null username or host into the text "null".
     */
    public String getIdUri() {
        return "sip:" + username + "@" + host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public SipAccountSetting getSipAccountSetting() {
        return sipAccountSetting;
    }

    public String getUsername() {
        return username;
    }

    public boolean isValid() {
        return username != null && !username.isEmpty()
                && password != null && !password.isEmpty()
                && host != null && !host.isEmpty();
    }

    public SipAccountBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public SipAccountBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public SipAccountBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it cannot sit in a setter chain.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The setting object is kept by reference, so later changes to it show up in later build() and
     * equals calls.
     */
    public SipAccountBuilder setSipAccountSetting(SipAccountSetting sipAccountSetting) {
        this.sipAccountSetting = sipAccountSetting;
        return this;
    }

    public SipAccountBuilder setUsername(String username) {
        this.username = username;
        return this;
    }
}
