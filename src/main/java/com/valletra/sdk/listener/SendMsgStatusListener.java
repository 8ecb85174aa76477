package com.valletra.sdk.listener;

import com.valletra.sdk.pjsua2.Message;

/**
 * 发送消息的回调
 */

public interface SendMsgStatusListener {

    /**
     * 消息发送成功
     * @param content 消息体
     */
    void onSuccessful(String to, String content);

    /**
     * 消息体发送失败
     * @param content 消息主体
     * @param msg 错误信息
     */
    void onFailed(String to, String content, Message msg);


}
