package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvoza.ruihome.bean.SysSetting;

public final class UpdateChecker  {

    public interface UpdateCallback {
        void onFinish();
    }


    private static String latestVersionName = "";

    public final String getLatestVersionName() {
        return latestVersionName;
    }

    public final void setLatestVersionName(String str) {
        latestVersionName = str;
    }


    public final void checkUpdate(
            Context context,
            boolean showToast,
            UpdateCallback callback
    ) {
        org.lzh.framework.updatepluginlib.a_2 builder = org.lzh.framework.updatepluginlib.a_2.a(buildUpdateInfo(context))
                .a(com.dalvoza.ruihome.utils.ApkDownloader.class)
                .a((org.lzh.framework.updatepluginlib.a.g) new UpdateDialogConfig());
        builder.a((org.lzh.framework.updatepluginlib.a.n) new UpdateOptions());
        builder.a((org.lzh.framework.updatepluginlib.a.a_2) new UpdateListener(callback, showToast, context));
        builder.a();
    }

    public final org.lzh.framework.updatepluginlib.b_2 buildUpdateInfo(Context context) {
        org.lzh.framework.updatepluginlib.b_2 config = org.lzh.framework.updatepluginlib.b_2.a()
                .a(new org.lzh.framework.updatepluginlib.d.a_2()
                        .a(com.dalvoza.ruihome.utils.AppConfig.INSTANCE.getApiBaseUrl() + "api/app/version/getProjectAppVersion")
                        .a(c.a.aa.a(c.o.a("projectCode", "0"), c.o.a("appCode", "rj1.0"))))
                .a((org.lzh.framework.updatepluginlib.a.m) new com.dalvoza.ruihome.utils.UpdateJsonParser())
                .a((org.lzh.framework.updatepluginlib.a.l) new com.dalvoza.ruihome.utils.VersionCheckFilter(context));
        return config;
    }

    public final boolean isNewVersion(Context context, String newVersionName) throws PackageManager.NameNotFoundException {
        SysSetting setting = com.haoge.easyandroid.easy.e_2.a.a(SysSetting.class);
        String ignoreVersionName = setting.getIgnoreVersionName();
        StringBuilder sb = new StringBuilder();
        sb.append("ignoreVersionName");
        sb.append(ignoreVersionName);
        sb.append(">>>");
        sb.append("newVersionName");
        sb.append(newVersionName);
        com.haoge.easyandroid.easy.c_2.a.a().b(sb.toString(), new Object[0]);
        if (kotlin.jvm.internal.Intrinsics.areEqual((Object) ignoreVersionName, (Object) newVersionName)) {
            return false;
        }
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        int parseInt = Integer.parseInt(c.h.f_2.a(newVersionName, ".", "", false, 4, (Object) null));
        return parseInt - Integer.parseInt(c.h.f_2.a(versionName, ".", "", false, 4, (Object) null)) > 0;
    }

    private UpdateChecker() {
    }

    public static final UpdateChecker INSTANCE = new UpdateChecker();

    public static /* synthetic */ void checkUpdate$default(UpdateChecker updateChecker, Context context, boolean showToast, UpdateCallback callback, int mask, Object obj) {
        if ((mask & 2) != 0) {
            showToast = false;
        }
        if ((mask & 4) != 0) {
            callback = null;
        }
        updateChecker.checkUpdate(context, showToast, callback);
    }

}
