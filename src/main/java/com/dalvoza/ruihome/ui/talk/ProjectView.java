/*
 * View fed by ProjectPresenter; either method can receive null when no usable data arrives.
 */
package com.dalvoza.ruihome.ui.talk;

import com.haoge.easyandroid.mvp.MVPView;

import com.dalvoza.ruihome.bean.ProjectConfigEntity;
import com.dalvoza.ruihome.bean.ProjectNum;

public interface ProjectView extends MVPView {
    void showProjectConfig(ProjectConfigEntity configEntity);
    void showProjectNum(ProjectNum projectNum);
}
