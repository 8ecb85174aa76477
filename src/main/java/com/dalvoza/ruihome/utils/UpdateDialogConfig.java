package com.dalvoza.ruihome.utils;

import org.lzh.framework.updatepluginlib.base.FileChecker;

public final class UpdateDialogConfig extends FileChecker  {
    UpdateDialogConfig() {}

    @Override
    protected void onCheckBeforeInstall() {}

    @Override
    protected boolean onCheckBeforeDownload() {
        return true;
    }
}
