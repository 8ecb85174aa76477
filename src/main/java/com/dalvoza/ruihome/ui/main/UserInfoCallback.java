package com.dalvoza.ruihome.ui.main;

import com.dalvoza.ruihome.bean.PhotoCheckEvent;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;

/**
 * Saves the user profile; request errors are ignored and leave stored values unchanged.
 */
public final class UserInfoCallback extends com.vise.b.b.b.a_2<ResultBaseBean<UserInfo>> {
    UserInfoCallback() {
    }

    @Override
    public void a(int it, String msg) {
    }

    @Override
    public void a(ResultBaseBean<UserInfo> data) {

        UserInfo userInfo = com.haoge.easyandroid.easy.e_2.a.a(UserInfo.class);

        // A null reply or null data writes null into every field, clearing the stored profile.
        userInfo.setPersonName(data != null ? (data.getData() != null ? data.getData().getPersonName() : null) : null);

        userInfo.setGender(data != null ? (data.getData() != null ? data.getData().getGender() : null) : null);

        userInfo.setTelphone(data != null ? (data.getData() != null ? data.getData().getTelphone() : null) : null);

        userInfo.setFace(data != null ? (data.getData() != null ? data.getData().getFace() : null) : null);

        userInfo.setPersonId(data != null ? (data.getData() != null ? data.getData().getPersonId() : null) : null);

        userInfo.setPersonCode(data != null ? (data.getData() != null ? data.getData().getPersonCode() : null) : null);

        userInfo.setPhotoCheck(data != null ? (data.getData() != null ? data.getData().getPhotoCheck() : null) : null);

        userInfo.apply();

        Integer photoCheck = data != null ? (data.getData() != null ? data.getData().getPhotoCheck() : null) : null;
        // The photo check event is posted only when a value exists, carried as text, for example 1
        // becomes "1".
        if (photoCheck != null) {
            com.a.a.a_2.a_5.a(new PhotoCheckEvent("" + data.getData().getPhotoCheck()));
        }
    }
}
