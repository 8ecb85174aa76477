/*
 * Builds the pjsua2 account configuration for a local account, identified by device IP and display
 * name rather than by an ID URI. getIdUri yields null and isValid always passes.
 */
package com.valletra.sdk.pjsua2;

import android.text.TextUtils;

import java.util.Objects;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountVideoConfig;

public class LocalAccountBuilder extends SipAccountBuilder{

    private String mDeviceIp;
    @Override
    public AccountConfig build() {
        // Creates a fresh config with only video settings applied: outgoing video starts
        // automatically, incoming video is shown, and capture uses the device from the account
        // settings.
        AccountConfig config = new AccountConfig();

        AccountVideoConfig videoConfig = config.getVideoConfig();
        videoConfig.setAutoTransmitOutgoing(true);
        videoConfig.setAutoShowIncoming(true);
        videoConfig.setDefaultCaptureDevice(sipAccountSetting.getDefaultCaptureDevice());
        videoConfig.setDefaultRenderDevice(SipConstants.DEFAULT_RENDER_DEVICE);
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalAccountBuilder)) return false;
        LocalAccountBuilder that = (LocalAccountBuilder) o;
        // Equality uses only the port and display name; the device IP is ignored.
        return port ==that.port && Objects.equals(displayName, that.displayName);
    }

    public String getDeviceIp(){
        return mDeviceIp;
    }

    @Override
    public String getDisplayName() {
        // A null or empty display name falls back to the device IP.
        if(TextUtils.isEmpty(displayName)){
            return mDeviceIp;
        }else{
            return displayName;
        }
    }

    @Override
    public String getIdUri() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public LocalAccountBuilder setDeviceIp(String deviceIp) {
        mDeviceIp = deviceIp;
        return this;
    }
}
