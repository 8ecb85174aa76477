/*
 * Drives UpdateChecker against the backend. It skips the installed version, offers a newer one,
 * remembers one the user puts off, and shows a forced update that cannot be dismissed. A second
 * test checks that ApkDownloader releases the target file and the HTTP connection, both after a
 * download and after a 404. check waits for either the finish callback or a dialog, so each step
 * can assert which of the two happened.
 */
package com.dalvoza.ruihome.utils;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dalvoza.ruihome.bean.SysSetting;
import com.dalvoza.ruihome.ui.user.AboutAct;
import com.haoge.easyandroid.easy.EasySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lzh.framework.updatepluginlib.UpdateInitProvider;
import org.lzh.framework.updatepluginlib.base.DownloadWorker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import backend.BackendServer;

/** The update check as LoginAct runs it: UpdateJsonParser reads the backend's answer, VersionCheckFilter decides. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * Counts finish callbacks across every check; it is an array so the lambda given to
     * checkUpdate can increment it.
     */
    private final int[] finished = {0};

    private AlertDialog check(Activity activity) {
        // The count before the check and the cleared dialog register let check tell this call's
        // outcome from an earlier one; a dialog left over from a previous step would otherwise end
        // the wait at once.
        int before = finished[0];
        ShadowAlertDialog.reset();
        UpdateChecker.INSTANCE.checkUpdate(activity, false, () -> finished[0]++);
        // Ends when the callback ran, meaning nothing was offered, or when a dialog showed; in the
        // first case the returned dialog is null.
        waitFor(() -> finished[0] > before || ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void asksOnlyForNewerVersionsNotOnePutOffAndForcedOnesCannotBePutOff() {
        BackendServer server = backend();
        // The update library's provider is created explicitly, so its initialisation has run
        // before checkUpdate.
        Robolectric.setupContentProvider(UpdateInitProvider.class);
        Activity activity = Robolectric.buildActivity(AboutAct.class).setup().get();

        assertNull(check(activity)); // the backend publishes the installed 1.6.6
        // A check with nothing to offer still runs the callback, taking finished to 1.
        assertEquals(1, finished[0]);

        server.setAppVersion("1.6.7", false);
        AlertDialog offer = check(activity);
        assertEquals("修复已知问题", shadowOf(offer).getMessage().toString());
        // The negative button records 1.6.7 as ignored and ends the check, which takes finished to
        // 2.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> finished[0] == 2);
        assertEquals("1.6.7", EasySharedPreferences.Companion.load(SysSetting.class).getIgnoreVersionName());
        assertNull(check(activity)); // put off: not asked again
        // The ignored version is filtered without a dialog and still counts as a third finish.
        assertEquals(3, finished[0]);

        server.setAppVersion("2.0.0", true);
        AlertDialog forced = check(activity);
        assertEquals("发现新版本 2.0.0", shadowOf(forced).getTitle().toString());
        // The forced dialog is not cancelable and has no visible negative button, so it offers no
        // way out.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** A download, finished or refused, leaves neither the file nor the connection open. */
    @Test
    public void aDownloadClosesItsFileAndItsConnection() throws Exception {
        backend();
        File apk = File.createTempFile("update", ".apk");
        Object[] result = {null};
        DownloadWorker.Listener listener = new DownloadWorker.Listener() {
            public void onProgress(long current, long total) { }
            public void onComplete(File file) { result[0] = file; }
            public void onError(Throwable t) { result[0] = t; }
        };
        // The listener stores the File on completion or the Throwable on error; the wait ends on
        // whichever comes first.
        new ApkDownloader().start(BackendServer.BASE + "app/download/ruihome-1.6.7.apk", apk, listener);
        waitFor(() -> result[0] != null);
        assertEquals(apk, result[0]);
        // Lists this process's open descriptors under /proc/self/fd and compares canonical paths;
        // none resolving to the apk means the output stream was closed.
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(apk.getCanonicalPath(), fd.getCanonicalPath());

        result[0] = null;
        new ApkDownloader().start(BackendServer.BASE + "app/nothing-here.apk", apk, listener); // answered with 404
        waitFor(() -> result[0] != null);
        // httpClient is a private static field, so it is read by reflection with get(null) to
        // reach the client's connection pool.
        Field client = ApkDownloader.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount()); // no response left holding one
    }
}
