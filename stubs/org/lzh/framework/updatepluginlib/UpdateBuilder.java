// Small working replacement of UpdatePlugin's UpdateBuilder: checks the server over OkHttp, asks the user, downloads and installs the APK.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadWorker;
import org.lzh.framework.updatepluginlib.base.FileChecker;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateBuilder {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UpdateConfig config;
    private Class<? extends DownloadWorker> downloadWorker;
    private FileChecker fileChecker;
    private UpdateStrategy updateStrategy;
    private CheckCallback checkCallback;

    private UpdateBuilder(UpdateConfig config) {
        this.config = config;
    }

    public static UpdateBuilder create(UpdateConfig config) {
        return new UpdateBuilder(config);
    }

    public UpdateBuilder setDownloadWorker(Class<? extends DownloadWorker> downloadWorker) {
        this.downloadWorker = downloadWorker;
        return this;
    }

    public UpdateBuilder setFileChecker(FileChecker fileChecker) {
        this.fileChecker = fileChecker;
        return this;
    }

    public UpdateBuilder setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
        return this;
    }

    public UpdateBuilder setCheckCallback(CheckCallback checkCallback) {
        this.checkCallback = checkCallback;
        return this;
    }

    /** GETs the CheckEntity URL with its params as the query, parses and checks the answer off the main thread, reports on it. */
    public void check() {
        // checkCallback, updateStrategy and downloadWorker must all be set on this builder, since
        // this stub has no fallback to UpdateConfig's, unlike UpdatePlugin.
        checkCallback.onCheckStart();
        HttpUrl url = HttpUrl.parse(config.checkEntity.getUrl());
        if (url == null) {
            checkCallback.onCheckError(new IllegalArgumentException("Bad update URL: " + config.checkEntity.getUrl()));
            return;
        }
        HttpUrl.Builder withParams = url.newBuilder();
        for (Map.Entry<String, String> param : config.checkEntity.getParams().entrySet()) {
            withParams.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(withParams.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> checkCallback.onCheckError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response closing = response) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    Update update = config.updateParser.parse(response.body().string());
                    boolean newer = config.updateChecker.check(update);
                    main.post(() -> {
                        if (newer) onUpdate(update);
                        else checkCallback.noUpdate();
                    });
                } catch (Throwable t) {
                    main.post(() -> checkCallback.onCheckError(t));
                }
            }
        });
    }

    private void onUpdate(Update update) {
        checkCallback.hasUpdate(update);
        Activity activity = UpdateInitProvider.topActivity();
        if (!updateStrategy.isShowUpdateDialog(update)) {
            download(update);
            return;
        }
        if (activity == null) return; // nobody to ask
        // The prompt text is fixed in this stub, unlike UpdatePlugin, which shows its prompts
        // through replaceable notifiers.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("发现新版本 " + update.getVersionName())
                .setMessage(update.getUpdateContent()).setCancelable(!update.isForced())
                .setPositiveButton("立即更新", (d, which) -> download(update));
        if (!update.isForced()) {
            dialog.setNegativeButton("以后再说", (d, which) -> checkCallback.onUserCancel())
                    .setOnCancelListener(d -> checkCallback.onUserCancel());
        }
        dialog.show();
    }

    private void download(Update update) {
        Context context = UpdateInitProvider.application;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File apk = new File(dir, "update_" + update.getVersionName() + ".apk");
        if (apk.exists() && fileChecker != null && fileChecker.checkBeforeDownload()) {
            install(update, apk);
            return;
        }
        Activity activity = UpdateInitProvider.topActivity();
        ProgressDialog progress = activity != null && updateStrategy.isShowDownloadDialog() ? new ProgressDialog(activity) : null;
        if (progress != null) {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.setCancelable(false);
            progress.setTitle("正在下载");
            progress.show();
        }
        DownloadWorker worker;
        try {
            worker = downloadWorker.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("The DownloadWorker needs a public no-argument constructor", e);
        }
        worker.start(update.getUpdateUrl(), apk, new DownloadWorker.Listener() {
            @Override
            public void onProgress(long current, long total) {
                if (progress != null && total > 0) progress.setProgress((int) (current * 100 / total));
            }

            @Override
            public void onComplete(File file) {
                if (progress != null) progress.dismiss();
                try {
                    if (fileChecker != null) fileChecker.checkBeforeInstall();
                } catch (Exception e) {
                    onError(e);
                    return;
                }
                install(update, file);
            }

            @Override
            public void onError(Throwable t) {
                if (progress != null) progress.dismiss();
                Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void install(Update update, File apk) {
        Activity activity = UpdateInitProvider.topActivity();
        if (updateStrategy.isAutoInstall() || activity == null) {
            startInstaller(apk);
            return;
        }
        new AlertDialog.Builder(activity).setTitle("下载完成").setMessage("是否安装新版本 " + update.getVersionName())
                .setCancelable(!update.isForced())
                .setPositiveButton("安装", (d, which) -> startInstaller(apk))
                .setNegativeButton(update.isForced() ? null : "取消", null)
                .show();
    }

    /** Hands the APK to the system installer, through the app's FileProvider (authority: package name + ".fileprovider"). */
    private static void startInstaller(File apk) {
        Context context = UpdateInitProvider.application;
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
