package com.valletra.sdk.pjsua2;

/**
 * Helpers that take SIP URIs apart.
 */
public class Utils {

    /**
     * The address inside a URI, without display name, angle brackets, "sip:" and parameters:
     * "\"Bob\" <sip:100@h:5060;transport=udp>" gives "100@h:5060".
     */
    static String stripUri(String uri) {
        // Null gives "" instead of throwing, so callers can chain without checks.
        if (uri == null) {
            return "";
        }
        String s = uri.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            // Without a closing '>' the rest is taken: "<sip:100@h" gives "sip:100@h".
            s = s.substring(lt + 1, gt > lt ? gt : s.length());
        }
        if (s.startsWith("sip:") || s.startsWith("sips:")) {
            // indexOf(':') covers both prefixes: "sips:100@h" gives "100@h".
            s = s.substring(s.indexOf(':') + 1);
        }
        int semi = s.indexOf(';');
        // Parameters after ';' are dropped; a port stays.
        return semi >= 0 ? s.substring(0, semi) : s;
    }

    /**
     * The user part of a remote URI ("100@h" gives "100"), or the URI itself when it has none.
     */
    public static String parseRemoteUri(String remoteUri) {
        String s = stripUri(remoteUri);
        int at = s.indexOf('@');
        // No '@' returns the whole stripped URI.
        return at >= 0 ? s.substring(0, at) : s;
    }

    /**
     * The user part of a contact, or its host (without port) when it has no user part:
     * "<sip:100@h:5060>" gives "100", "sip:192.168.1.5:5060" gives "192.168.1.5".
     */
    public static String parseSipContact(String contact) {
        String s = stripUri(contact);
        int at = s.indexOf('@');
        if (at >= 0) {
            return s.substring(0, at);
        }
        int colon = s.indexOf(':');
        return colon >= 0 ? s.substring(0, colon) : s;
    }
}
