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

import java.util.ArrayList;

/**
 * Presenter for the main screen; every request checks c() and the network first, and callbacks
 * re-check c() because the view may be gone before the reply arrives.
 */
public final class MainPresenter extends NetworkCheckPresenter<MainView> {

    public MainPresenter(MainView view) {
        super(view);
    }

    /**
     * 获取人员sip信息
     */
    public final void loadSipInfo(long personId) {
        // Nothing is sent or shown while c() is false, so no loading state is left open.
        if (!c()) {
            return;
        }
        if (isNetworkAvailable()) {
            // Each p_() here is paired with q_() in both the success and the error callback.
            b().p_();
            ((com.vise.b.b.i.b_2) com.vise.b.b.a_2.f().a(AppConfig.Companion.getBaseUrl()))
                    .a(ApiService.class)
                    .getSipNoByUser(personId)
                    .a(com.vise.b.b.d.c_2.a())
                    .b(new com.vise.b.b.j.a_2<>(new com.vise.b.b.b.a_2<ResultBaseBean<SipInfo>>() {
                        @Override
                        public void a(ResultBaseBean<SipInfo> data) {
                            // A late reply after c() turns false is dropped without closing the
                            // loading state or saving anything.
                            if (!MainPresenter.this.c()) {
                                return;
                            }
                            MainPresenter.this.b().q_();
                            if (data.isSuccess()) {
                                // A successful reply with no sip number still persists a
                                // placeholder sip number, so later reads see the hint text rather
                                // than an old number.
                                if (data.getData().getSipNo() != null) {
                                    // Saved fields are written on the object returned by e_2.a.a
                                    // and stored only when apply() runs.
                                    SipInfo sipInfo = com.haoge.easyandroid.easy.e_2.a.a(SipInfo.class);
                                    sipInfo.setSipNo(data.getData().getSipNo());
                                    sipInfo.setSipPassword(data.getData().getSipPassword());
                                    sipInfo.setIpAddress(data.getData().getIpAddress());
                                    sipInfo.setPersonCode(data.getData().getPersonCode());
                                    sipInfo.apply();
                                    com.haoge.easyandroid.easy.c_2.a.a().c("人员sip：" + data.getData().getSipNo());
                                    MainPresenter.this.b().showSipInfo(data.getData());
                                } else {
                                    com.haoge.easyandroid.easy.c_2.a.a().c(MainPresenter.this.d().getString(R.string.person_sip_info_query_failed));
                                    SipInfo sipInfo = com.haoge.easyandroid.easy.e_2.a.a(SipInfo.class);
                                    sipInfo.setSipNo(MainPresenter.this.d().getString(R.string.no_sip_hint));
                                    sipInfo.apply();
                                }
                            } else {
                                com.haoge.easyandroid.easy.c_2.a.a().c(MainPresenter.this.d().getString(R.string.person_sip_info_query_failed));
                            }
                        }

                        @Override
                        public void a(int it, String msg) {
                            // Unlike the success path, this does not check c() before touching the
                            // view.
                            MainPresenter.this.b().q_();
                            com.haoge.easyandroid.easy.c_2.a.a().c(msg);
                        }
                    }));
        } else {
            com.haoge.easyandroid.easy.f_2.a.b().a(d().getString(R.string.network_error));
        }
    }

    /**
     * 获取设备列表
     */
    public final void loadDevices(long spaceId, long classificationId) {
        if (!c()) {
            return;
        }
        if (isNetworkAvailable()) {
            b().p_();
            // This request uses the client from f() without the base URL set by AppConfig, unlike
            // the sip and push token calls.
            com.vise.b.b.a_2.f()
                    .a(ApiService.class)
                    .listDevicesByUser(spaceId, classificationId)
                    .a(com.vise.b.b.d.c_2.a())
                    .b(new com.vise.b.b.j.a_2<>(new com.vise.b.b.b.a_2<ResultBaseBean<ArrayList<Device>>>() {
                        @Override
                        public void a(ResultBaseBean<ArrayList<Device>> data) {
                            if (!MainPresenter.this.c()) {
                                return;
                            }
                            MainPresenter.this.b().q_();
                            if (data.isSuccess()) {
                                // An empty list is saved as an empty string and no
                                // UpdateDevicesEvent is posted, so listeners are only told when
                                // devices exist.
                                if (data.getData().size() > 0) {
                                    // The device list is stored as serialized JSON text, and
                                    // listeners read it back after the event.
                                    String jsonStr = com.vise.b.a.a_2.a().a(data.getData());
                                    com.haoge.easyandroid.easy.c_2.a.a().c(jsonStr);
                                    Bles sipInfo = com.haoge.easyandroid.easy.e_2.a.a(Bles.class);
                                    sipInfo.setBlelistString(jsonStr);
                                    sipInfo.apply();
                                    com.a.a.a_2.a_5.a(new UpdateDevicesEvent());
                                } else {
                                    com.haoge.easyandroid.easy.c_2.a.a().c(MainPresenter.this.d().getString(R.string.no_device_hint));
                                    Bles sipInfo = com.haoge.easyandroid.easy.e_2.a.a(Bles.class);
                                    sipInfo.setBlelistString("");
                                    sipInfo.apply();
                                }
                            } else {
                                MainPresenter.this.b().a("请求失败");
                            }
                        }

                        @Override
                        public void a(int it, String msg) {
                            if (!MainPresenter.this.c()) {
                                return;
                            }
                            MainPresenter.this.b().q_();
                            com.haoge.easyandroid.easy.f_2.a.b().a(msg);
                        }
                    }));
        } else {
            com.haoge.easyandroid.easy.f_2.a.b().a(d().getString(R.string.network_error));
        }
    }

    /**
     * 注册push token
     */
    public final void registerPushToken(final String sipNo, final String pushToken) {
        // No c() or network check here, so the token is sent even without a view.
        ApiService service = (ApiService) ((com.vise.b.b.i.b_2) com.vise.b.b.a_2.f().a(AppConfig.Companion.getBaseUrl()))
                .a(ApiService.class);
        // mask 2: the second argument takes its default value
        ApiService.DefaultImpls.registerPushToken$default(service, sipNo, null, pushToken, 2, null)
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2<>(new PushTokenCallback(sipNo, pushToken)));
    }

    /**
     * 更新用户信息
     */
    public final void loadUserInfo() {
        // Fails silently: with no network there is no toast, unlike the other loaders.
        if (!c()) {
            return;
        }
        if (!isNetworkAvailable()) {
            return;
        }
        com.vise.b.b.a_2.f()
                .a(ApiService.class)
                .getUserInfo()
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2<>(new UserInfoCallback()));
    }
}
