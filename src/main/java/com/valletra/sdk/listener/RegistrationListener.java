/*
 * Registration outcome callbacks keyed by account id; a failure also carries a Message.
 */
package com.valletra.sdk.listener;

import com.valletra.sdk.pjsua2.Message;

/**
 * 注册状态回调
 */
public interface RegistrationListener {
    void onSuccessful(String accountId);

    void onFailed(String accountId, Message msg);
}
