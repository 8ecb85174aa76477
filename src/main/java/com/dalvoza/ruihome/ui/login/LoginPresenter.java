/*
 * Sends login, user-info and image-code requests through the ViseHttp Retrofit ApiService and
 * passes the results to a LoginView. Each request shows the view's loading dialog first. Both
 * callbacks of each request act only while the view is still attached, so a screen that detaches
 * mid-request gets no calls. Only login checks attachment and the network before it starts;
 * loadUserInfo and loadImageCode call getView() at once, so they need an attached view. On a
 * successful login the dialog is left showing, and the view's onLoginSuccess handles what comes
 * next.
 */
package com.dalvoza.ruihome.ui.login;

import com.haoge.easyandroid.easy.EasyToast;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ImageCode;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import io.reactivex.disposables.Disposable;
import okhttp3.RequestBody;

import java.util.Objects;

/**
 * 处理用户登录的逻辑
 */
public final class LoginPresenter extends NetworkCheckPresenter<LoginView> {
    private Disposable disposable;

    public LoginPresenter(LoginView view) {
        super(view);
    }

    /**
     * When showLoading is false no dialog is shown, but the failure paths still call
     * hideLoadingDialog.
     */
    public final void login(User user, boolean showLoading) {
        if (!isViewAttached()) {
            return;
        }
        // When isNetworkAvailable() from NetworkCheckPresenter returns false, the method returns
        // before any dialog is shown or any request is made.
        if (!isNetworkAvailable()) {
            return;
        }
        if (showLoading) {
            getView().showLoadingDialog();
        }

        ApiService loginService = ViseHttp.RETROFIT()
                .create(ApiService.class);
        // The User is turned into JSON with the shared Gson instance, and RequestBodyUtil wraps
        // that JSON as the request body.
        RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson()
                .toJson(user));
        loginService.loginByTelephone(body)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<Token>>() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            // A null msg throws NullPointerException here; because the dialog is
                            // hidden first, it still closes.
                            Objects.requireNonNull(msg);
                            getView().toastMessage(msg);
                            // The message reaches the user twice: once through the view's
                            // toastMessage and once through EasyToast directly.
                            EasyToast.Companion.getDEFAULT().show(msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBaseBean<Token> bean) {
                        if (isViewAttached()) {
                            Objects.requireNonNull(bean);
                            // A response that arrives can still carry a server-side failure.
                            // isSuccess() separates the two cases, and the else branch handles
                            // that failure.
                            if (bean.isSuccess()) {
                                getView().onLoginSuccess(bean.getData());
                            } else {
                                getView().hideLoadingDialog();
                                getView().toastMessage(bean.getMsg());
                                // The code is compared as the string "100". Objects.equals
                                // tolerates a null code, and only that value calls onLoginExpired,
                                // after the message has been toasted.
                                if (Objects.equals(bean.getCode(), "100")) {
                                    getView().onLoginExpired();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void onDetach() {
        if (disposable != null) {
            if(disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    public final void loadUserInfo() {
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
                            // On failure the view gets onUserInfoError in addition to the toast,
                            // so it can react to the error.
                            getView().onUserInfoError();
                            EasyToast.Companion.getDEFAULT().show(msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBaseBean<UserInfo> bean) {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            // A null body reaches the view as null data, so showUserInfo has to
                            // accept null.
                            getView().showUserInfo(bean == null ? null : bean.getData());
                        }
                    }
                }));
    }

    public final void loadImageCode() {
        getView().showLoadingDialog();
        ViseHttp.RETROFIT()
                .create(ApiService.class)
                .getVerifyCode()
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<ImageCode>>() {

                    @Override
                    public void onFail(int code, String msg) {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            EasyToast.Companion.getDEFAULT().show(msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBaseBean<ImageCode> bean) {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            // As in loadUserInfo, a null body means showImageCode receives null.
                            getView().showImageCode(bean == null ? null : bean.getData());
                        }
                    }
                }));
    }
}
