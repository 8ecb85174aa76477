package com.dalvoza.ruihome.ui.main;

import com.dalvoza.ruihome.bean.SipInfo;

/**
 * View contract for MainPresenter, on top of the loading calls showLoadingDialog and hideLoadingDialog.
 */
public interface MainView extends com.haoge.easyandroid.mvp.MVPView {

    /**
     * 更新sip信息显示
     *
     */
    void showSipInfo(SipInfo sipInfo);

}
