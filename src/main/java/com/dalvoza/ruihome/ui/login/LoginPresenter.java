package com.dalvoza.ruihome.ui.login;

import com.haoge.easyandroid.easy.f_2;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ImageCode;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;

import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.RequestBody;

/**
 * 处理用户登录的逻辑
 */
public final class LoginPresenter extends NetworkCheckPresenter<LoginView> {
    /**
     * Holds no subscription in the code shown, so onDetach has nothing to release unless this
     * field is assigned.
     */
    private Disposable disposable;

    public LoginPresenter(LoginView view) {
        super(view);
    }

    /**
     * Default-argument bridge: bit 2 of $mask means the caller omitted showLoading, so it becomes
     * true; the last parameter is ignored.
     */
    public static void login(LoginPresenter ref, User user, boolean showLoading, int $mask, Object unused) {
        if (($mask & 2) != 0) {
            showLoading = true;
        }
        ref.login(user, showLoading);
    }

    /**
     * Returns without calling the view when it is detached or the network check fails, so no
     * loading indicator is shown in either case.
     */
    public final void login(User user, boolean showLoading) {
        if (!isViewAttached()) {
            return;
        }
        if (!isNetworkConnected()) {
            return;
        }
        if (showLoading) {
            getView().p_();
        }

        // The service is fetched on every call rather than cached, so each login builds its
        // request through the shared client.
        ApiService loginService = com.vise.b.b.a_2.f()
                .a(ApiService.class);
        // The User is serialised into the request body before the call, so fields set on it after
        // this point are not sent.
        RequestBody body = RequestBodyUtil.getRequestBody(com.vise.b.a.a_2.a()
                .a(user));
        loginService.loginByTelephone(body)
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<Token>>() {
                    @Override
                    public void a(int code, String msg) {
                        // The response can arrive after the view is gone, so every callback checks
                        // attachment before touching it.
                        if (isViewAttached()) {
                            getView().q_();
                            // Throws if the error callback delivers a null message, before the
                            // view or the toast sees it.
                            Intrinsics.checkNotNull(msg);
                            getView().a(msg);
                            f_2.a.b().a(msg, new Object[0]);
                        }
                    }

                    @Override
                    public void a(ResultBaseBean<Token> bean) {
                        // On success the loading indicator is not hidden here; onLoginSuccess has
                        // to dismiss it.
                        if (isViewAttached()) {
                            Intrinsics.checkNotNull(bean);
                            if (bean.isSuccess()) {
                                getView().onLoginSuccess(bean.getData());
                            } else {
                                getView().q_();
                                getView().a(bean.getMsg());
                                // Server code "100" is handled as an expired login, in addition to
                                // showing the message.
                                if (Intrinsics.areEqual(bean.getCode(), "100")) {
                                    getView().onLoginExpired();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void onDetach() {
        // Disposes only when the subscription already reports disposed, so a live one is left
        // running after detach.
        if (disposable != null) {
            Intrinsics.checkNotNull(disposable);
            if(disposable.isDisposed()) {
                Intrinsics.checkNotNull(disposable);
                disposable.dispose();
            }
        }
    }

    /**
     * Unlike login, this shows the loading indicator without checking attachment or the network,
     * so calling it while detached fails at getView().
     */
    public final void loadUserInfo() {
        getView().p_();
        com.vise.b.b.a_2.f()
                .a(ApiService.class)
                .getUserInfo()
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<UserInfo>>() {
                    @Override
                    public void a(int code, String msg) {
                        if (isViewAttached()) {
                            getView().q_();
                            getView().onUserInfoError();
                            f_2.a.b().a(msg, new Object[0]);
                        }
                    }

                    @Override
                    public void a(ResultBaseBean<UserInfo> bean) {
                        if (isViewAttached()) {
                            getView().q_();
                            // A null bean reaches the view as null data, so showUserInfo must
                            // accept null.
                            getView().showUserInfo(bean == null ? null : bean.getData());
                        }
                    }
                }));
    }

    /**
     * Same preconditions as loadUserInfo: the view must be attached before calling.
     */
    public final void loadImageCode() {
        getView().p_();
        com.vise.b.b.a_2.f()
                .a(ApiService.class)
                .getImageCode()
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<ImageCode>>() {

                    @Override
                    public void a(int code, String msg) {
                        if (isViewAttached()) {
                            getView().q_();
                            f_2.a.b().a(msg, new Object[0]);
                        }
                    }

                    @Override
                    public void a(ResultBaseBean<ImageCode> bean) {
                        if (isViewAttached()) {
                            getView().q_();
                            // A null bean is passed on as null image data.
                            getView().showImageCode(bean == null ? null : bean.getData());
                        }
                    }
                }));
    }
}
