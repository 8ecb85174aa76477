/*
 * Presenter base that checks connectivity through the view's host activity and, when the network
 * is down, shows a toast before returning false.
 */
package com.dalvoza.ruihome.base;

import com.dalvoza.ruihome.utils.NetworkUtils;
import com.haoge.easyandroid.mvp.MVPPresenter;
import com.haoge.easyandroid.mvp.MVPView;

/**
 * 需要检查网络可用性的 Presenter 基类
 * 提供网络状态检查，不可用时提示用户
 */
public class NetworkCheckPresenter<T extends MVPView> extends MVPPresenter<T> {
    public NetworkCheckPresenter(T view) {
        super(view);
    }

    /**
     * 检查网络是否可用
     * @return true 表示网络可用，false 表示网络不可用
     */
    public final boolean isNetworkAvailable() {
        if (NetworkUtils.isNetworkAvailable(getView().getHostActivity())) {
            return true;
        } else {
            getView().toastMessage("网络不可用");
            return false;
        }
    }
}
