/*
 * Has the update library show the update and download dialogs for every update, and not install
 * the APK on its own.
 */
package com.dalvoza.ruihome.utils;

import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

public final class UpdateOptions extends UpdateStrategy  {
    UpdateOptions() {}

    @Override
    public boolean isShowDownloadDialog() {
        return true;
    }

    @Override
    public boolean isShowUpdateDialog(Update update) {
        return true;
    }

    @Override
    public boolean isAutoInstall() {
        return false;
    }
}
