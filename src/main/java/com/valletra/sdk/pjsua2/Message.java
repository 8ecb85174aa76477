package com.valletra.sdk.pjsua2;

/**
 * A failure reported to a listener: the SIP reason text and status code (-1 for an exception).
 */
public class Message {
    private final String msg;
    private final int code;

    public Message(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // 408 and "Request Timeout" give "408 Request Timeout".
        return code + " " + msg;
    }
}
