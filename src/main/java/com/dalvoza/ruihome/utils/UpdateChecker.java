/*
 * Runs the app's update check through the update library and decides whether a server version
 * counts as new. checkUpdate assembles the request config, parser, version filter, downloader,
 * file checker, dialog options and result listener, then starts the check. The shared
 * latestVersionName is written by UpdateJsonParser and read by UpdateListener when the user
 * declines. isNewVersion can then skip that declined version on later checks.
 */
package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvoza.ruihome.bean.SysSetting;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Objects;

public final class UpdateChecker  {

    public interface UpdateCallback {
        void onFinish();
    }


    /**
     * The field is static, so the value set through INSTANCE is shared by every caller. It stays
     * empty until a response has been parsed.
     */
    private static String latestVersionName = "";

    public final String getLatestVersionName() {
        return latestVersionName;
    }

    public final void setLatestVersionName(String versionName) {
        latestVersionName = versionName;
    }


    public final void checkUpdate(
            Context context,
            boolean showToast,
            UpdateCallback callback
    ) {
        UpdateBuilder builder = UpdateBuilder.create(buildUpdateInfo(context))
                .setDownloadWorker(ApkDownloader.class)
                .setFileChecker(new ApkFileChecker());
        builder.setUpdateStrategy(new UpdateOptions());
        builder.setCheckCallback(new UpdateListener(callback, showToast, context));
        builder.check();
    }

    public final UpdateConfig buildUpdateInfo(Context context) {
        // The base URL comes from AppConfig, and projectCode and appCode are sent as fixed
        // parameters.
        return UpdateConfig.getConfig()
                .setCheckEntity(new CheckEntity()
                        .setUrl(AppConfig.INSTANCE.getApiBaseUrl() + "api/app/version/getProjectAppVersion")
                        .setParams(MapsKt.mapOf(TuplesKt.to("projectCode", "0"), TuplesKt.to("appCode", "rj1.0"))))
                .setUpdateParser(new UpdateJsonParser())
                .setUpdateChecker(new VersionCheckFilter(context));
    }

    public final boolean isNewVersion(Context context, String newVersionName) throws PackageManager.NameNotFoundException {
        SysSetting setting = EasySharedPreferences.Companion.load(SysSetting.class);
        String ignoreVersionName = setting.getIgnoreVersionName();
        EasyLog.Companion.getDEFAULT().i("ignoreVersionName" + ignoreVersionName + ">>>" + "newVersionName" + newVersionName);
        // Objects.equals also matches two nulls, and a declined version is rejected here before
        // any number comparison.
        if (Objects.equals(ignoreVersionName, newVersionName)) {
            return false;
        }
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // Dots are removed and the digits compared as integers. For example, 2.1.0 becomes 210 and
        // an installed 2.0.9 becomes 209; 210 minus 209 is positive, so the result is true. Any
        // non-digit left over makes parseInt throw NumberFormatException.
        return Integer.parseInt(newVersionName.replace(".", "")) - Integer.parseInt(versionName.replace(".", "")) > 0;
    }

    private UpdateChecker() {
    }

    public static final UpdateChecker INSTANCE = new UpdateChecker();

}
