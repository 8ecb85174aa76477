/*
 * Presenter that fetches a project's configuration by entrance id and its number by project code,
 * both from the base URL in AppConfig. Results go to a ProjectView only while it is attached.
 * Server failures become toasts, except that a "PARSE_ERROR" failure is passed on as a missing
 * configuration.
 */
package com.dalvoza.ruihome.ui.talk;

import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ProjectConfigEntity;
import com.dalvoza.ruihome.bean.ProjectNum;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;

import java.util.Objects;

public final class ProjectPresenter extends NetworkCheckPresenter<ProjectView> {
    public ProjectPresenter(ProjectView view) {
        super(view);
    }

    public final void loadProjectConfig(Long entranceId) {
        ApiService apiService = ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getUclinkUrl()).create(ApiService.class);
        // String concatenation turns the id into text before sending; a null id is sent as the
        // text "null".
        apiService.selectProjectConfig("" + entranceId).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<ProjectConfigEntity>>() {
            @Override
            public void onFail(final int code, final String message) {
                if (!isViewAttached()) {
                    return;
                }
                // A failure with no message is ignored, so the view gets neither a config nor a
                // toast.
                if(message == null) {
                    return;
                }
                // This failure is reported as showProjectConfig(null), so the view handles it as
                // having no configuration.
                if(Objects.equals("PARSE_ERROR", message)) {
                    getView().showProjectConfig(null);
                } else {
                    getView().toastMessage(message);
                }
            }

            @Override
            public void onSuccess(ResultBaseBean<ProjectConfigEntity> resultBean) {
                if (!isViewAttached()) {
                    return;
                }
                // A null response shows nothing. Any code other than "0" toasts the server's
                // message.
                if(resultBean != null) {
                    boolean success = Objects.equals("0", resultBean.getCode());
                    ProjectView view = getView();
                    if (success) {
                        view.showProjectConfig(resultBean.getData());
                    } else {
                        view.toastMessage(resultBean.getMsg());
                    }
                }
            }
        }));
    }

    /**
     * Hides the loading dialog in both outcomes but does not show one itself.
     */
    public final void loadProjectNum(String projectCode) {
        ApiService apiService = ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getUclinkUrl()).create(ApiService.class);
        apiService.getProjectNum("" + projectCode).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<ProjectNum>>() {
            @Override
            public void onFail(final int code, final String message) {
                if (isViewAttached()) {
                    getView().hideLoadingDialog();
                    EasyToast.Companion.getDEFAULT().show(message);
                }
            }

            @Override
            public void onSuccess(ResultBaseBean<ProjectNum> data) {
                if (isViewAttached()) {
                    getView().hideLoadingDialog();
                    // A null response reaches the view as showProjectNum(null).
                    getView().showProjectNum(data == null ? null : data.getData());
                }
            }
        }));
    }
}
