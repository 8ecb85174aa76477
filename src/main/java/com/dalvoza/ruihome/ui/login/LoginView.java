/*
 * Callbacks the login screen implements so LoginPresenter can deliver user info, a login token, an
 * image code, a user-info failure, or the expired-login signal.
 */
package com.dalvoza.ruihome.ui.login;

import com.dalvoza.ruihome.bean.ImageCode;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.UserInfo;

public interface LoginView extends com.haoge.easyandroid.mvp.MVPView {
    void showUserInfo(UserInfo data);

    void onLoginSuccess(Token data);

    void showImageCode(ImageCode data);

    void onUserInfoError();

    void onLoginExpired();
}
