/*
 * Single callback that delivers an incoming SIP message together with its sender.
 */
package com.valletra.sdk.listener;

/**
 * sip消息回调
 */

public interface ReceiveMsgListener {

    void onReceiveMessage(String from, String message);

}
