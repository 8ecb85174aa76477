package com.dalvoza.ruihome.ui.talk;

import b.a.q;

import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserCallSetBean;
import com.dalvoza.ruihome.bean.UserCallSetDTO;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;

import java.util.Objects;

/**
 * Reads and writes the user's app and phone call flags for one person and enclosure.
 */
public final class CallSettingPresenter extends NetworkCheckPresenter<CallSettingView> {
    public CallSettingPresenter(CallSettingView view) {
        super(view);
    }

    /**
     * Does nothing without an attached view or network, so the checkboxes keep their current
     * state.
     */
    public final void loadSettings(final Long personId, final String encCode) {
        if (!isViewAttached() || !isNetworkAvailable()) {
            return;
        }

        ApiService apiService = (ApiService)((com.vise.b.b.i.b_2) com.vise.b.b.a_2.f().a(AppConfig.INSTANCE.getUclinkUrl())).a(ApiService.class);
        // The current time is passed with each request, so no two requests carry the same value.
        apiService.getUserCallSet(personId, encCode, System.currentTimeMillis()).a(com.vise.b.b.d.c_2.a()).b((q) new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) new com.vise.b.b.b.a_2<ResultBaseBean<UserCallSetBean>>() {
            @Override
            public void a(final int i, final String msg) {
                if (!isViewAttached())
                    return;
                com.haoge.easyandroid.easy.f_2.a.b().a(msg, new Object[0]);
            }

            @Override
            public void a(ResultBaseBean<UserCallSetBean> data) {
                if(!isViewAttached())
                    return;
                // Success means the response code is the string "0"; a null response counts as
                // failure.
                boolean success = Objects.equals(data == null ? null : data.getCode(), "0");
                if(success) {
                    UserCallSetDTO userCallSetDTO = data.getData().getUserCallSetDTO();
                    CallSettingView view = getView();
                    Integer appCall = userCallSetDTO.getAppCall();
                    // Only a value of exactly 1 checks the box; null or any other number clears
                    // it.
                    view.setAppCallChecked(appCall != null && 1 == appCall.intValue());
                    view = getView();
                    Integer phoneCall = userCallSetDTO.getPhoneCall();
                    view.setPhoneCallChecked(phoneCall != null && 1 == phoneCall.intValue());
                } else {
                    com.haoge.easyandroid.easy.f_2.a.b().a(data != null ? data.getMsg() : null, new Object[0]);
                }
            }
        }));
    }

    /**
     * Nothing is sent until both ids are known; the booleans go to the server as 1 or 0.
     */
    public final void saveSettings(final Long personId, final String encCode, final boolean appCall, final boolean phoneCall) {
        if (personId == null || encCode == null) {
            return;
        }

        ApiService apiService = (ApiService)((com.vise.b.b.i.b_2) com.vise.b.b.a_2.f().a(AppConfig.INSTANCE.getUclinkUrl())).a(ApiService.class);
        apiService.updateUserCallSet(personId.longValue(), encCode, appCall ? 1 : 0, phoneCall ? 1 : 0, System.currentTimeMillis()).a(com.vise.b.b.d.c_2.a()).b((q) new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) new com.vise.b.b.b.a_2<ResultBaseBean<String>>() {
            @Override
            public void a(final int i, final String s) {
                if (!isViewAttached())
                    return;
                getView().a("设置失败");
            }

            @Override
            public void a(ResultBaseBean<String> resultBean) {
                if(!isViewAttached() || resultBean == null)
                    return;
                if(resultBean.isSuccess()) {
                    getView().a("设置成功");
                    // Reloads after a successful save so the boxes show what the server stored.
                    loadSettings(personId, encCode);
                } else {
                    getView().a("设置失败");
                }
            }
        }));
    }
}
