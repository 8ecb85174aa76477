package com.dalvoza.ruihome.ui.talk;

import com.dalvoza.ruihome.bean.ProjectConfigEntity;
import com.dalvoza.ruihome.bean.ProjectNum;

/**
 * View receiving project configuration and number; either may be null.
 */
public interface ProjectView extends com.haoge.easyandroid.a.c_2 {
    void showProjectConfig(ProjectConfigEntity configEntity);
    void showProjectNum(ProjectNum projectNum);
}
