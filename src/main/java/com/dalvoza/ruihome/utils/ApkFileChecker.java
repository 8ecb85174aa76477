/*
 * Allows every download and adds no check before installing the downloaded file.
 */
package com.dalvoza.ruihome.utils;

import org.lzh.framework.updatepluginlib.base.FileChecker;

public final class ApkFileChecker extends FileChecker  {
    ApkFileChecker() {}

    @Override
    protected void onCheckBeforeInstall() {}

    @Override
    protected boolean onCheckBeforeDownload() {
        return true;
    }
}
