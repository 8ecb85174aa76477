/*
 * Single callback that delivers received DTMF input as a string.
 */
package com.valletra.sdk.listener;

/**
 * DTMF消息回调
 */

public interface ReceiveDTMFListener {

    void onReceiveDTMF(String dtmf);
}
