package com.dalvoza.ruihome.ui.talk;

import b.a.q;

import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.ProjectConfigEntity;
import com.dalvoza.ruihome.bean.ProjectNum;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;

import java.util.Objects;

/**
 * Loads the project configuration and the project number for the calling screens.
 */
public final class ProjectPresenter extends NetworkCheckPresenter<ProjectView> {
    public ProjectPresenter(ProjectView view) {
        super(view);
    }

    public final void loadProjectConfig(Long entranceId) {
        ApiService apiService = (ApiService)((com.vise.b.b.i.b_2) com.vise.b.b.a_2.f().a(AppConfig.INSTANCE.getUclinkUrl())).a(ApiService.class);
        // String concatenation turns a null id into the text "null" rather than throwing.
        apiService.selectProjectConfig("" + entranceId).a(com.vise.b.b.d.c_2.a()).b((q) new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) new com.vise.b.b.b.a_2<ResultBaseBean<ProjectConfigEntity>>() {
            @Override
            public void a(final int code, final String message) {
                if (!isViewAttached()) {
                    return;
                }
                if(message == null) {
                    return;
                }
                // A parse failure is reported to the view as a null config instead of a message.
                if(Objects.equals("PARSE_ERROR", message)) {
                    getView().showProjectConfig(null);
                } else {
                    getView().a(message);
                }
            }

            @Override
            public void a(ResultBaseBean<ProjectConfigEntity> resultBean) {
                if (!isViewAttached()) {
                    return;
                }
                // A null response is ignored without notifying the view.
                if(resultBean != null) {
                    boolean success = Objects.equals("0", resultBean.getCode());
                    ProjectView view = getView();
                    if (success) {
                        view.showProjectConfig(resultBean.getData());
                    } else {
                        view.a(resultBean.getMsg());
                    }
                }
            }
        }));
    }

    /**
     * Hides the loading indicator on both outcomes; a null response passes null to the view.
     */
    public final void loadProjectNum(String projectCode) {
        ApiService apiService = (ApiService)((com.vise.b.b.i.b_2) com.vise.b.b.a_2.f().a(AppConfig.INSTANCE.getUclinkUrl())).a(ApiService.class);
        apiService.getProjectNum("" + projectCode).a(com.vise.b.b.d.c_2.a()).b((q) new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) new com.vise.b.b.b.a_2<ResultBaseBean<ProjectNum>>() {
            @Override
            public void a(final int code, final String message) {
                if (isViewAttached()) {
                    getView().q_();
                    com.haoge.easyandroid.easy.f_2.a.b().a(message, new Object[0]);
                }
            }

            @Override
            public void a(ResultBaseBean<ProjectNum> data) {
                if (isViewAttached()) {
                    getView().q_();
                    getView().showProjectNum(data == null ? null : data.getData());
                }
            }
        }));
    }
}
