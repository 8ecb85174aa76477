/*
 * Handles the reply to the push token upload: when its code is "0", the sip code and target token
 * given at construction are saved to PushToken; any other code, a null reply or a failure saves
 * nothing.
 */
package com.dalvoza.ruihome.ui.main;

import com.dalvoza.ruihome.bean.PushToken;
import com.dalvoza.ruihome.bean.ResultBaseBean;

public final class PushTokenCallback extends com.vise.xsnow.http.callback.ACallback<ResultBaseBean<String>> {
    final String sipCode;
    final String target;

    PushTokenCallback(String sipCode, String target) {
        this.sipCode = sipCode;
        this.target = target;
    }

    @Override
    public void onFail(int errorCode, String msg) {
    }

    @Override
    public void onSuccess(ResultBaseBean<String> data) {
        if ("0".equals(data == null ? null : data.getCode())) {
            PushToken pushToken = com.haoge.easyandroid.easy.EasySharedPreferences.Companion.load(PushToken.class);
            pushToken.setSipCode(sipCode);
            pushToken.setTarget(target);
            pushToken.apply();
        }
    }
}
