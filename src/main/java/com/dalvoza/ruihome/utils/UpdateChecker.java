package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvoza.ruihome.bean.SysSetting;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.FileChecker;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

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
        UpdateBuilder builder = UpdateBuilder.create(buildUpdateInfo(context))
                .setDownloadWorker(com.dalvoza.ruihome.utils.ApkDownloader.class)
                .setFileChecker((FileChecker) new UpdateDialogConfig());
        builder.setUpdateStrategy((UpdateStrategy) new UpdateOptions());
        builder.setCheckCallback((CheckCallback) new UpdateListener(callback, showToast, context));
        builder.check();
    }

    public final UpdateConfig buildUpdateInfo(Context context) {
        UpdateConfig config = UpdateConfig.getConfig()
                .setCheckEntity(new CheckEntity()
                        .setUrl(com.dalvoza.ruihome.utils.AppConfig.INSTANCE.getApiBaseUrl() + "api/app/version/getProjectAppVersion")
                        .setParams(MapsKt.mapOf(TuplesKt.to("projectCode", "0"), TuplesKt.to("appCode", "rj1.0"))))
                .setUpdateParser((UpdateParser) new com.dalvoza.ruihome.utils.UpdateJsonParser())
                .setUpdateChecker((org.lzh.framework.updatepluginlib.base.UpdateChecker) new com.dalvoza.ruihome.utils.VersionCheckFilter(context));
        return config;
    }

    public final boolean isNewVersion(Context context, String newVersionName) throws PackageManager.NameNotFoundException {
        SysSetting setting = EasySharedPreferences.Companion.load(SysSetting.class);
        String ignoreVersionName = setting.getIgnoreVersionName();
        StringBuilder sb = new StringBuilder();
        sb.append("ignoreVersionName");
        sb.append(ignoreVersionName);
        sb.append(">>>");
        sb.append("newVersionName");
        sb.append(newVersionName);
        EasyLog.Companion.getDEFAULT().i(sb.toString(), new Object[0]);
        if (kotlin.jvm.internal.Intrinsics.areEqual((Object) ignoreVersionName, (Object) newVersionName)) {
            return false;
        }
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        int parseInt = Integer.parseInt(newVersionName.replace(".", ""));
        return parseInt - Integer.parseInt(versionName.replace(".", "")) > 0;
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
