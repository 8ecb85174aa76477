package com.valletra.sdk.pjsua2;

import org.pjsip.pjsua2.CallInfo;

/**
 * Caller of an incoming call, read from its remote URI: "\"Bob\" <sip:100@h>" gives display name
 * "Bob" and remote URI "100@h"; without a display name both are "100@h".
 */
public class CallerInfo {
    private final String displayName;
    private final String remoteUri;

    public CallerInfo(CallInfo callInfo) {
        // A null URI gives "" for both fields, since stripUri returns "" for null.
        String uri = callInfo.getRemoteUri();
        remoteUri = Utils.stripUri(uri);
        int lt = uri == null ? -1 : uri.indexOf('<');
        // Only text before '<' counts; lt > 0 skips a URI that starts with '<'. Quotes are
        // dropped: "\"Bob\" <" gives Bob.
        String name = lt > 0 ? uri.substring(0, lt).trim().replace("\"", "") : "";
        displayName = name.isEmpty() ? remoteUri : name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRemoteUri() {
        return remoteUri;
    }
}
