/*
 * Lets UserInfoPresenter hand the loaded UserInfo, possibly null, to the screen.
 */
package com.dalvoza.ruihome.ui.login;

import com.dalvoza.ruihome.bean.UserInfo;

public interface UserInfoView extends com.haoge.easyandroid.mvp.MVPView {
    void showUserInfo(UserInfo data);
}
