package com.dalvoza.ruihome.ui.login;

import android.util.Log;

import com.haoge.easyandroid.easy.f_2;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.utils.ApiService;

import kotlin.jvm.internal.Intrinsics;

/**
 * Loads the current user's info for views that only need showUserInfo.
 */
public final class UserInfoPresenter extends NetworkCheckPresenter<UserInfoView> {

    public UserInfoPresenter(UserInfoView view) {
        super(view);
    }

    /**
     * Does nothing while detached or offline, so the loading indicator is never shown in those
     * cases.
     */
    public final void loadUserInfo() {
        if (!isViewAttached()) {
            return;
        } else if (!isNetworkConnected()) {
            return;
        }
        getView().p_();
        com.vise.b.b.a_2.f()
                .a(ApiService.class)
                .getUserInfo()
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<UserInfo>>() {
                    @Override
                    public void a(int code, String msg) {
                        if (isViewAttached()) {
                            getView().q_();
                            f_2.a.b().a(msg, new Object[0]);
                        }
                    }

                    @Override
                    public void a(ResultBaseBean<UserInfo> bean) {

                        if (isViewAttached()) {
                            getView().q_();
                            // Logs the payload, which can be null, under the "jdoe" tag.
                            Log.d("jdoe", Intrinsics.stringPlus("house data : ", bean == null ? null : bean.getData()));
                            // Null bean or data reaches the view as null.
                            getView().showUserInfo(bean == null ? null : bean.getData());
                        }
                    }
                }));
    }
}
