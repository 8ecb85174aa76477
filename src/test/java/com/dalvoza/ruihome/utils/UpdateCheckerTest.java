package com.dalvoza.ruihome.utils;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The update check as LoginAct runs it: UpdateJsonParser reads the backend's answer, VersionCheckFilter decides. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final int[] finished = {0};

    private AlertDialog check(Activity activity) {
        int before = finished[0];
        ShadowAlertDialog.reset();
        UpdateChecker.INSTANCE.checkUpdate(activity, false, () -> finished[0]++);
        waitFor(() -> finished[0] > before || ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void asksOnlyForNewerVersionsNotOnePutOffAndForcedOnesCannotBePutOff() {
        BackendServer server = backend();
        Robolectric.setupContentProvider(UpdateInitProvider.class);
        Activity activity = Robolectric.buildActivity(AboutAct.class).setup().get();

        assertNull(check(activity)); // the backend publishes the installed 1.6.6
        assertEquals(1, finished[0]);

        server.setAppVersion("1.6.7", false);
        AlertDialog offer = check(activity);
        assertEquals("修复已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> finished[0] == 2);
        assertEquals("1.6.7", EasySharedPreferences.Companion.load(SysSetting.class).getIgnoreVersionName());
        assertNull(check(activity)); // put off: not asked again
        assertEquals(3, finished[0]);

        server.setAppVersion("2.0.0", true);
        AlertDialog forced = check(activity);
        assertEquals("发现新版本 2.0.0", shadowOf(forced).getTitle().toString());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
