/*
 * Callback that receives a batch of PJSUA2 stream statistics in one call.
 */
package com.valletra.sdk.pjsua2;

import java.util.List;

import org.pjsip.pjsua2.StreamStat;

public interface StreamCallback {
    void receive(List<StreamStat> statList);
}
