package com.valletra.sdk.pjsua2;

import android.content.Context;

import com.valletra.sdk.listener.CallListener;
import com.valletra.sdk.listener.CameraControlListener;
import com.valletra.sdk.listener.InitStackListener;
import com.valletra.sdk.listener.ReceiveDTMFListener;
import com.valletra.sdk.listener.ReceiveMsgListener;
import com.valletra.sdk.listener.RegistrationListener;
import com.valletra.sdk.listener.RingFilterListener;
import com.valletra.sdk.listener.SendMsgStatusListener;

import java.util.List;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.VidDevManager;
import org.pjsip.pjsua2.pjsua_state;

/**
 * Contract for the SIP core. It covers listeners, the job queue, accounts, calls, messages,
 * devices and the lifecycle.
 */
public interface ISipCore {

    /**
     * 设置初始化完成监听
     * @param listener
     */
    void setInitStackListener(InitStackListener listener);

    /**
     * 获取初始化完成监听
     * @return
     */
    InitStackListener getInitStackListener();

    /**
     * 添加监听
     * @param listener
     */
    void addCallListener(CallListener listener);

    /**
     * 移除监听
     * @param listener
     */
    void removeCallListener(CallListener listener);

    /**
     * 添加接收消息的监听
     * @param listener
     */
    void addReceiveMsgListener(ReceiveMsgListener listener);

    /**
     * 移除接收消息的监听
     * @param listener
     */
    void removeReceiveMsgListener(ReceiveMsgListener listener);

    /**
     * 添加注册监听
     * @param listener
     */
    void addRegistrationListener(RegistrationListener listener);

    /**
     * 移除注册监听
     * @param listener
     */
    void removeRegistrationListener(RegistrationListener listener);

    /**
     * 添加接收DTMF监听
     * @param listener
     */
    void addDTMFReceiveListener(ReceiveDTMFListener listener);

    /**
     * 移除接收DTMF监听
     * @param listener
     */
    void removeDTMFReceiveListener(ReceiveDTMFListener listener);

    /**
     * 设置响铃过滤器
     * @param listener
     */
    void setRingFilterListener(RingFilterListener listener);

    /**
     * 获取响铃过滤器
     * @return
     */
    RingFilterListener getRingFilterListener();

    /**
     * 设置摄像头控制监听
     * @param listener
     */
    void setCameraControlListener(CameraControlListener listener);

    /**
     * 获取摄像头控制监听
     * @return
     */
    CameraControlListener getCameraControlListener();

    /**
     * 设置硬件扬声器开关
     * @param speakeron 打开true关闭false
     */
    void setSpeakerphoneOn(boolean speakeron);

    /**
     * 启动
     */
    void start();

    /**
     * 添加任务
     * @param r
     */
    void enqueueJob(Runnable r);


    /**
     * 延时添加任务
     * @param r
     * @param delay
     */
    void enqueueDelayedJob(Runnable r, long delay);

    /**
     * 删除任务
     * @param r
     */
    void dequeueJob(Runnable r);

    /**
     * 注册服务器帐号
     * @param builder
     */
    void login( SipAccountBuilder builder, RegistrationListener loginListener);

    /**
     * 本地注册帐号
     * @param builder
     */
    boolean localAccountLogin( LocalAccountBuilder builder);

    /**
     * sip 注销
     */
    void logout();

    /**
     * 本地注销
     */
    void localAccountLogout();

    /**
     * Returns the builder that describes the current server account.
     */
    SipAccountBuilder getSipAccountBuilder();

    /**
     * 呼叫
     * @param displayName 显示号码
     * @param callNumber 呼叫号码
     * @param isVideo 视频开关
     * @param isPlayMedia 是否向对方播放媒体文件
     */
    void makeCall(String displayName, String callNumber, boolean isVideo, boolean isPlayMedia);


    /**
     * 呼叫
     * @param displayName 显示号码
     * @param callNumber 呼叫号码
     * @param isVideo 视频开关
     */
    void makeCall(String displayName, String callNumber, boolean isVideo);

    /**
     * sip 根据手机呼叫
     * @param toMobileNumber 服务器配置的入呼号码
     */
    void makeCallMobileNumber(String toMobileNumber);

    /**
     * SIP 快速呼叫
     * @param callNumber 呼叫号码
     * @param isVideo 视频开关
     */
    void makeCall(String callNumber, boolean isVideo);

    /**
     * 本地注册的呼叫
     * @param displayName 显示号码
     * @param callNumber 呼叫号码
     * @param isVideo 视频开关
     */
    void makeCallByLocalAccount(String displayName, String callNumber, boolean isVideo);

    /**
     * 本地注册的快速呼叫
     * @param callNumber 呼叫号码
     * @param isVideo 视频开关
     */
    void makeCallByLocalAccount(String callNumber, boolean isVideo);

    /**
     * 发送消息
     * @param toNumber 目标地址
     * @param message 消息内容
     * @param contentType 消息内容类型
     * @param listener 消息发送的监听
     */
    void sendMessage(String toNumber, String message, String contentType, SendMsgStatusListener listener);

    /**
     * 发送消息
     * @param toNumber 目标地址
     * @param message 消息内容
     * @param listener 消息发送的监听
     */
    void sendMessage(String toNumber, String message, SendMsgStatusListener listener);

    /**
     * 刷新当前注册账号
     */
    void refreshAllAccount();

    /**
     * 刷新视频设备
     */
    void refreshVidDevs();

    /**
     * 刷新音频设备
     */
    void refreshAudDevs();

    /**
     * 获取音频设备管理器
     * @return
     */
    AudDevManager getAudDevManager();

    /**
     * 获取视频设备管理器
     * @return
     */
    VidDevManager getVidDevManager();

    /**
     * 获取所有通话
     * @return
     */
    List<SipCall> getAllCalls();

    /**
     * 获取当前通话
     * @return
     */
    SipCall getCurrentCall();

    /**
     * 获取当前事件监听器
     * @return
     */
    ListenerDispatcher getListenerDispatcher();

    /**
     * 获取所对应的安卓上下文
     * @return
     */
    public Context getContext();

    /**
     * 播放ringtone
     * @param callId 通话id
     */
    void startRingtone(int callId);

    /**
     * 关闭ringtone
     * @param callId 通话id
     * @param stopAll 是否停止所有通话的铃声
     */
    void stopRingtone(int callId, boolean stopAll);

    /**
     * 处理网络地址变化
     */
    void handleIpChange();

    /**
     * destroy the pjsua2 lib resource
     */
    void destroy();

    /**
     * 获取Pjsua lib的运行状态
     * @return
     */
    pjsua_state libGetState();

    /**
     * 跳转到实时设置界面
     * @param context
     */
    void toAudioSetting(Context context);


    /**
     * Sets the path used for media files.
     */
    void setMediaPath(String path);
}
