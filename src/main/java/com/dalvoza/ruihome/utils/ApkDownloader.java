/*
 * Downloads an update APK over HTTP into a target file for the update library, reporting progress
 * and completion through the base worker's send methods. One OkHttpClient with a 10 second connect
 * timeout is built once and shared by every instance.
 */
package com.dalvoza.ruihome.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.lzh.framework.updatepluginlib.base.DownloadWorker;

public class ApkDownloader extends DownloadWorker {

    private static OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        httpClient = builder.build();
    }

    @Override
    protected void download(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        Call call = httpClient.newCall(request);
        // Removes any earlier file first. The stream below also opens with append set to false, so
        // no old bytes remain.
        target.delete();
        try (Response response = call.execute()) {
            int code = response.code();
            if (code >= 200 && code < 300) {
                // OkHttp gives -1 when the server sends no length, and that value is passed to the
                // progress call unchanged.
                long contentLength = response.body().contentLength();
                InputStream is = response.body().byteStream();
                try (OutputStream fos = new FileOutputStream(target, false)) {
                    byte[] buf = new byte[8192];
                    int read = 0;
                    int sum = 0;
                    long lastTime = System.currentTimeMillis();
                    while ((read = is.read(buf)) != -1) {
                        fos.write(buf, 0, read);
                        fos.flush();
                        sum += read;
                        // Progress is reported at most once a second, so a download that ends
                        // within its first second sends only the completion.
                        if (System.currentTimeMillis() - lastTime > 1000) {
                            sendDownloadProgress(sum, contentLength);
                            lastTime = System.currentTimeMillis();
                        }

                    }
                }
                // This runs after the inner try has closed the file.
                sendDownloadComplete(target);
            } else {
                throw new RuntimeException("下载失败");
            }
        }
    }
}
