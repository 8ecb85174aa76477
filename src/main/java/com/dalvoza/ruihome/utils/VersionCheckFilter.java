package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionCheckFilter extends org.lzh.framework.updatepluginlib.a.l  {
    final Context context;

    VersionCheckFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean a(org.lzh.framework.updatepluginlib.d.b_2 update) throws PackageManager.NameNotFoundException {
        UpdateChecker checker = UpdateChecker.INSTANCE;
        Context context = this.context;
        String versionName = update.f();
        return checker.isNewVersion(context, versionName);
    }
}
