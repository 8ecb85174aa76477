/*
 * Fetches the current user's info and hands it to a UserInfoView, showing the view's loading
 * dialog while the request runs. The request starts only if a view is attached and the network is
 * available. Each callback checks attachment again before touching the view and hides the dialog.
 * It then either shows the failure message as a toast or passes the result's data to showUserInfo,
 * using null when the body is null.
 */
package com.dalvoza.ruihome.ui.login;

import android.util.Log;

import com.haoge.easyandroid.easy.EasyToast;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.utils.ApiService;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

public final class UserInfoPresenter extends NetworkCheckPresenter<UserInfoView> {

    public UserInfoPresenter(UserInfoView view) {
        super(view);
    }

    public final void loadUserInfo() {
        if (!isViewAttached()) {
            return;
        } else if (!isNetworkAvailable()) {
            return;
        }
        getView().showLoadingDialog();
        ViseHttp.RETROFIT()
                .create(ApiService.class)
                .getUserInfo()
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<UserInfo>>() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            EasyToast.Companion.getDEFAULT().show(msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBaseBean<UserInfo> bean) {

                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            // The data is written to the debug log before it is passed to the
                            // view.
                            Log.d("jdoe", "house data : " + (bean == null ? null : bean.getData()));
                            getView().showUserInfo(bean == null ? null : bean.getData());
                        }
                    }
                }));
    }
}
