/*
 * Reads and writes a person's app-call and phone-call settings for an enclosure through the base
 * URL from AppConfig. loadSettings turns the server's 1 and 0 values into checkbox states on the
 * view. saveSettings sends both values together and, on success, calls loadSettings again so the
 * checkboxes show what the server stored. Every callback returns early if the view has detached.
 */
package com.dalvoza.ruihome.ui.talk;

import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserCallSetBean;
import com.dalvoza.ruihome.bean.UserCallSetDTO;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;

import java.util.Objects;

public final class CallSettingPresenter extends NetworkCheckPresenter<CallSettingView> {
    public CallSettingPresenter(CallSettingView view) {
        super(view);
    }

    public final void loadSettings(final Long personId, final String encCode) {
        // With no network, nothing is requested and nothing is shown.
        if (!isViewAttached() || !isNetworkAvailable()) {
            return;
        }

        ApiService apiService = ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getUclinkUrl()).create(ApiService.class);
        apiService.getUserCallSet(personId, encCode, System.currentTimeMillis()).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<UserCallSetBean>>() {
            @Override
            public void onFail(final int code, final String msg) {
                if (!isViewAttached())
                    return;
                EasyToast.Companion.getDEFAULT().show(msg);
            }

            @Override
            public void onSuccess(ResultBaseBean<UserCallSetBean> data) {
                if(!isViewAttached())
                    return;
                // Only the string code "0" counts as success. A null response fails this test and
                // toasts a null message.
                boolean success = Objects.equals(data == null ? null : data.getCode(), "0");
                if(success) {
                    UserCallSetDTO userCallSetDTO = data.getData().getUserCallSetDTO();
                    CallSettingView view = getView();
                    Integer appCall = userCallSetDTO.getAppCall();
                    // 1 means checked; 0 or a missing value means unchecked.
                    view.setAppCallChecked(appCall != null && 1 == appCall.intValue());
                    view = getView();
                    Integer phoneCall = userCallSetDTO.getPhoneCall();
                    view.setPhoneCallChecked(phoneCall != null && 1 == phoneCall.intValue());
                } else {
                    EasyToast.Companion.getDEFAULT().show(data != null ? data.getMsg() : null);
                }
            }
        }));
    }

    public final void saveSettings(final Long personId, final String encCode, final boolean appCall, final boolean phoneCall) {
        // A missing id or code returns quietly, with no request and no toast.
        if (personId == null || encCode == null) {
            return;
        }

        ApiService apiService = ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getUclinkUrl()).create(ApiService.class);
        // Booleans are sent as 1 or 0, so app on and phone off is sent as 1 and 0.
        apiService.updateUserCallSet(personId.longValue(), encCode, appCall ? 1 : 0, phoneCall ? 1 : 0, System.currentTimeMillis()).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<String>>() {
            @Override
            public void onFail(final int code, final String message) {
                if (!isViewAttached())
                    return;
                getView().toastMessage("设置失败");
            }

            @Override
            public void onSuccess(ResultBaseBean<String> resultBean) {
                // A null response ends the callback with no message.
                if(!isViewAttached() || resultBean == null)
                    return;
                if(resultBean.isSuccess()) {
                    getView().toastMessage("设置成功");
                    // The reload applies values through the view's suppressed setters, so it does
                    // not start another save.
                    loadSettings(personId, encCode);
                } else {
                    getView().toastMessage("设置失败");
                }
            }
        }));
    }
}
