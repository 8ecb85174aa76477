/*
 * Passes the parsed update's version name to UpdateChecker.isNewVersion with the stored context. A
 * true result means a newer version that has not been ignored.
 */
package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import org.lzh.framework.updatepluginlib.model.Update;

public final class VersionCheckFilter extends org.lzh.framework.updatepluginlib.base.UpdateChecker  {
    final Context context;

    VersionCheckFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean check(Update update) throws PackageManager.NameNotFoundException {
        return UpdateChecker.INSTANCE.isNewVersion(this.context, update.getVersionName());
    }
}
