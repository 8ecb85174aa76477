/*
 * Fetches main-screen data from ApiService through ViseHttp and caches the results in beans loaded
 * from EasySharedPreferences. loadSipInfo saves the person's SIP account and passes it to the
 * view. loadDevices saves the device list as one JSON string in Bles and sends UpdateDevicesEvent
 * on the bus. registerPushToken and loadUserInfo leave reply handling to PushTokenCallback and
 * UserInfoCallback, which save data without touching the view. Only loadSipInfo and loadDevices
 * show the loading dialog, and every request is composed with ApiTransformer.norTransformer()
 * before it is subscribed. State shared between calls lives only in those saved beans; the
 * presenter itself keeps no fields.
 */
package com.dalvoza.ruihome.ui.main;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.Bles;
import com.dalvoza.ruihome.bean.Device;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.UpdateDevicesEvent;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;
import com.eightbitlab.rxbus.Bus;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;

/**
 * Presenter for the main screen; every request checks isViewAttached() and the network first, and callbacks
 * re-check isViewAttached() because the view may be gone before the reply arrives.
 */
public final class MainPresenter extends NetworkCheckPresenter<MainView> {

    public MainPresenter(MainView view) {
        super(view);
    }

    /**
     * 获取人员sip信息
     */
    public final void loadSipInfo(long personId) {
        // Nothing is sent or shown while isViewAttached() is false, so no loading state is left open.
        if (!isViewAttached()) {
            return;
        }
        if (isNetworkAvailable()) {
            // Each showLoadingDialog() here is paired with hideLoadingDialog() in both the success and the error callback.
            getView().showLoadingDialog();
            // The SIP lookup goes to the AppConfig base URL with personId as its only argument,
            // and the reply is read as a ResultBaseBean wrapping a SipInfo.
            ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getBaseUrl())
                    .create(ApiService.class)
                    .getSipNoByUser(personId)
                    .compose(ApiTransformer.norTransformer())
                    .subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<SipInfo>>() {
                        @Override
                        public void onSuccess(ResultBaseBean<SipInfo> data) {
                            // A late reply after isViewAttached() turns false is dropped without closing the
                            // loading state or saving anything.
                            if (!MainPresenter.this.isViewAttached()) {
                                return;
                            }
                            MainPresenter.this.getView().hideLoadingDialog();
                            // There are three outcomes: a success with a sipNo saves and shows it,
                            // a success without one saves a placeholder, and any other result is
                            // only logged.
                            if (data.isSuccess()) {
                                // The choice rests on sipNo alone; the password, IP address and
                                // person code are copied as received.
                                if (data.getData().getSipNo() != null) {
                                    // Saved fields are written on the object returned by EasySharedPreferences.load
                                    // and stored only when apply() runs.
                                    SipInfo sipInfo = EasySharedPreferences.Companion.load(SipInfo.class);
                                    sipInfo.setSipNo(data.getData().getSipNo());
                                    sipInfo.setSipPassword(data.getData().getSipPassword());
                                    sipInfo.setIpAddress(data.getData().getIpAddress());
                                    sipInfo.setPersonCode(data.getData().getPersonCode());
                                    sipInfo.apply();
                                    EasyLog.Companion.getDEFAULT().e("人员sip：" + data.getData().getSipNo());
                                    // showSipInfo gets the reply's own SipInfo object, not the one
                                    // that was just saved.
                                    MainPresenter.this.getView().showSipInfo(data.getData());
                                } else {
                                    EasyLog.Companion.getDEFAULT().e(MainPresenter.this.getActivity().getString(R.string.person_sip_info_query_failed));
                                    // Only sipNo is overwritten, with the no_sip_hint text; the
                                    // other saved fields keep their earlier values, and
                                    // showSipInfo is not called.
                                    SipInfo sipInfo = EasySharedPreferences.Companion.load(SipInfo.class);
                                    sipInfo.setSipNo(MainPresenter.this.getActivity().getString(R.string.no_sip_hint));
                                    sipInfo.apply();
                                }
                            } else {
                                // The loading dialog is already hidden here, the view gets no
                                // message, and the stored SipInfo is left unchanged.
                                EasyLog.Companion.getDEFAULT().e(MainPresenter.this.getActivity().getString(R.string.person_sip_info_query_failed));
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            if (!MainPresenter.this.isViewAttached()) {
                                return;
                            }
                            // A transport failure closes the dialog and only logs msg, unlike
                            // loadDevices, which shows it as a toast.
                            MainPresenter.this.getView().hideLoadingDialog();
                            EasyLog.Companion.getDEFAULT().e(msg);
                        }
                    }));
        } else {
            // When offline, loadSipInfo shows one toast and sends no request and opens no dialog.
            EasyToast.Companion.getDEFAULT().show(getActivity().getString(R.string.network_error));
        }
    }

    /**
     * 获取设备列表
     */
    public final void loadDevices(long spaceId, long classificationId) {
        if (!isViewAttached()) {
            return;
        }
        if (isNetworkAvailable()) {
            getView().showLoadingDialog();
            // This request uses the client from ViseHttp.RETROFIT() without the base URL set by AppConfig, unlike
            // the sip and push token calls.
            ViseHttp.RETROFIT()
                    .create(ApiService.class)
                    .listDevicesByUser(spaceId, classificationId)
                    .compose(ApiTransformer.norTransformer())
                    .subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<ArrayList<Device>>>() {
                        @Override
                        public void onSuccess(ResultBaseBean<ArrayList<Device>> data) {
                            if (!MainPresenter.this.isViewAttached()) {
                                return;
                            }
                            MainPresenter.this.getView().hideLoadingDialog();
                            if (data.isSuccess()) {
                                if (data.getData().size() > 0) {
                                    // Gson turns the whole list into one JSON string, which is
                                    // stored in a single Bles field rather than one entry per
                                    // device.
                                    String jsonStr = GsonUtil.gson().toJson(data.getData());
                                    EasyLog.Companion.getDEFAULT().e(jsonStr);
                                    Bles bles = EasySharedPreferences.Companion.load(Bles.class);
                                    bles.setBlelistString(jsonStr);
                                    bles.apply();
                                    // UpdateDevicesEvent carries no payload and is sent only for a
                                    // non-empty list, after the string has been saved.
                                    Bus.INSTANCE.send(new UpdateDevicesEvent());
                                } else {
                                    // An empty list resets the saved string to "" instead of
                                    // keeping the old list, and sends no event.
                                    EasyLog.Companion.getDEFAULT().e(MainPresenter.this.getActivity().getString(R.string.no_device_hint));
                                    Bles bles = EasySharedPreferences.Companion.load(Bles.class);
                                    bles.setBlelistString("");
                                    bles.apply();
                                }
                            } else {
                                // A reply with isSuccess() false shows a fixed toast through the
                                // view and leaves the saved list untouched.
                                MainPresenter.this.getView().toastMessage("请求失败");
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            if (!MainPresenter.this.isViewAttached()) {
                                return;
                            }
                            MainPresenter.this.getView().hideLoadingDialog();
                            // The library's msg is shown directly as a toast.
                            EasyToast.Companion.getDEFAULT().show(msg);
                        }
                    }));
        } else {
            // When offline, loadDevices only shows the network_error toast; the saved list and the
            // view stay as they were.
            EasyToast.Companion.getDEFAULT().show(getActivity().getString(R.string.network_error));
        }
    }

    /**
     * 注册push token
     */
    public final void registerPushToken(final String sipNo, final String pushToken) {
        // No isViewAttached() or network check here, so the token is sent even without a view.
        ApiService service = ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getBaseUrl())
                .create(ApiService.class);
        // mask 2: the second argument takes its default value
        ApiService.ApiServiceDefaults.uploadPushToken$default(service, sipNo, null, pushToken, 2, null)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new PushTokenCallback(sipNo, pushToken)));
    }

    /**
     * 更新用户信息
     */
    public final void loadUserInfo() {
        if (!isViewAttached()) {
            return;
        }
        // When offline, loadUserInfo returns without any toast, unlike the other two requests that
        // check the view.
        if (!isNetworkAvailable()) {
            return;
        }
        // This request shows no loading dialog and sets no AppConfig base URL; UserInfoCallback
        // handles the reply.
        ViseHttp.RETROFIT()
                .create(ApiService.class)
                .getUserInfo()
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new UserInfoCallback()));
    }
}
