package com.valletra.sdk.pjsua2;

import com.valletra.sdk.listener.SendMsgStatusListener;

import java.util.List;

/**
 * An account that can place calls and send messages. Sending registers the status listener, which
 * receives one success or failure callback per message.
 */
public interface SipAccount {

    /**
     * 创建账号
     */
    void create();

    /**
     * 退出登录
     */
    void logout();

    /**
     * 获取sip累呼叫的列表
     */
    List<SipCall> getAllCalls();

    /**
     * 获取sip累的当前电话
     */
    SipCall getCurrentCall();

    /**
     * 获取sip帐户配置
     */
    SipAccountBuilder getSipAccountBuilder();

    /**
     * 获取sip核心类
     */
    ISipCore getSipCore();

    /**
     * 创建拨打电话
     * @param displayName 显示名称
     * @param numberToDial 拨打的号码
     * @param isVideo 是否视频通话
     * @param isPlayMedia 是否向对方播放媒体文件
     */
    void makeCall(String displayName, String numberToDial, boolean isVideo, boolean isPlayMedia);

    /**
     * 创建拨打电话
     * @param toUri 拨打给对方的sip地址
     * @param video 是否视频通话
     */
    void makeCall(String toUri, boolean video);

    /**
     * 发送消息
     * @param to 发送给对方的sip地址
     * @param message 发送的消息
     * @param statusListener 发送状态回调
     */
    void sendMessage(String to, String message, SendMsgStatusListener statusListener);

    /**
     * 发送消息
     * @param to 发送给对方的sip地址
     * @param message 发送的消息
     * @param contentType 消息内容类型
     * @param statusListener 发送状态回调
     */
    void sendMessage(String to, String message, String contentType, SendMsgStatusListener statusListener);
}
