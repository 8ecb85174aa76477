// Small working replacement of UpdatePlugin's DownloadWorker: downloads the APK off the main thread and reports progress on it.
package org.lzh.framework.updatepluginlib.base;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public abstract class DownloadWorker {
    /** What the update flow hears from a download, on the main thread. */
    public interface Listener {
        void onProgress(long current, long total);

        void onComplete(File file);

        void onError(Throwable t);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;

    protected abstract void download(String url, File target) throws Exception;

    protected final void sendDownloadProgress(long current, long total) {
        main.post(() -> listener.onProgress(current, total));
    }

    protected final void sendDownloadComplete(File file) {
        main.post(() -> listener.onComplete(file));
    }

    /** Runs download(url, target) on a new thread; a failure deletes the partial file. */
    public final void start(String url, File target, Listener listener) {
        this.listener = listener;
        new Thread(() -> {
            try {
                download(url, target);
            } catch (Throwable t) {
                target.delete();
                main.post(() -> listener.onError(t));
            }
        }, "update-download").start();
    }
}
