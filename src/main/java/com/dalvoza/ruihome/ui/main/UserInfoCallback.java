/*
 * Saves the user-info reply into the UserInfo bean stored by EasySharedPreferences and, when the
 * reply carries a photoCheck value, announces it on the bus as a PhotoCheckEvent. Failures are
 * ignored.
 */
package com.dalvoza.ruihome.ui.main;

import com.dalvoza.ruihome.bean.PhotoCheckEvent;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;

public final class UserInfoCallback extends com.vise.xsnow.http.callback.ACallback<ResultBaseBean<UserInfo>> {
    UserInfoCallback() {
    }

    @Override
    public void onFail(int errorCode, String msg) {
    }

    @Override
    public void onSuccess(ResultBaseBean<UserInfo> data) {

        // Every field is overwritten, so a null reply or null data writes null into all seven
        // fields instead of keeping the old values.
        UserInfo userInfo = com.haoge.easyandroid.easy.EasySharedPreferences.Companion.load(UserInfo.class);

        userInfo.setPersonName(data != null ? (data.getData() != null ? data.getData().getPersonName() : null) : null);

        userInfo.setGender(data != null ? (data.getData() != null ? data.getData().getGender() : null) : null);

        userInfo.setTelphone(data != null ? (data.getData() != null ? data.getData().getTelphone() : null) : null);

        userInfo.setFace(data != null ? (data.getData() != null ? data.getData().getFace() : null) : null);

        userInfo.setPersonId(data != null ? (data.getData() != null ? data.getData().getPersonId() : null) : null);

        userInfo.setPersonCode(data != null ? (data.getData() != null ? data.getData().getPersonCode() : null) : null);

        userInfo.setPhotoCheck(data != null ? (data.getData() != null ? data.getData().getPhotoCheck() : null) : null);

        userInfo.apply();

        Integer photoCheck = data != null ? (data.getData() != null ? data.getData().getPhotoCheck() : null) : null;
        if (photoCheck != null) {
            // The Integer is turned into its decimal string; for example, photoCheck 1 sends the
            // event with "1".
            com.eightbitlab.rxbus.Bus.INSTANCE.send(new PhotoCheckEvent("" + data.getData().getPhotoCheck()));
        }
    }
}
