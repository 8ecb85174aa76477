/*
 * Reacts to connectivity broadcasts by comparing the device IP with the last one this receiver
 * saw. A changed IP tells the shared SIP core to handle it. Otherwise, a connected active network
 * makes it refresh all accounts. Nothing happens when SipStackHandler has not been initialised.
 */
package com.valletra.sdk.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.pjsua2.ISipCore;
import com.valletra.sdk.utils.NetUtils;

/**
 * 描述 - 监听网络变化的广播接收者
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * Last seen local IP; it stays empty until the first non-null reading, so the first broadcast
     * never counts as a change.
     */
    private String conn_ip = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        //检测网络是否变化
        boolean ipChanged = isIpChange(context);
        //如果网络变化,重新连接sip服务
        if (ipChanged) {
            ISipCore sipCore = SipStackHandler.getDefault();
            if (sipCore != null) {
                sipCore.handleIpChange();
            }
        } else { //如果网络没变化
            //网络连接通用管理器
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取当前网络信息
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active or connected network there is nothing to refresh.
            if (networkInfo == null || !networkInfo.isConnected()) {
                return;
            } else {
                ISipCore sipCore = SipStackHandler.getDefault();
                if (sipCore != null) {
                    sipCore.refreshAllAccount();
                }
            }
        }
    }

    //IP地址没有发生变化返回false,反之返回true
    private boolean isIpChange(Context context) {
        String currentLocalIP = NetUtils.getIpAddress(context);
        boolean ipChanged = false;
        // A null reading counts as no change and keeps the stored IP, so a later differing address
        // is still reported.
        if (currentLocalIP != null) {
            if (!"".equals(conn_ip) && !currentLocalIP.equals(conn_ip)) {
                ipChanged = true;
            }
            conn_ip = currentLocalIP;
        }
        return ipChanged;
    }

}
