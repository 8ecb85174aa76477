package com.dalvoza.ruihome.ui.user;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.SysSetting;
import com.haoge.easyandroid.easy.EasySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.lzh.framework.updatepluginlib.UpdateInitProvider;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActTest {
    @Test
    public void updateCheckReportsNoUpdateThenShowsAnAvailableOne() {
        BackendServer server = backend();
        // The update library is set up through this provider, which is created here by hand before
        // the screen checks.
        Robolectric.setupContentProvider(UpdateInitProvider.class);
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();

        // The backend's starting version offers nothing, so the first check only toasts.
        about.findViewById(R.id.tvUpdate).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(about.getString(R.string.update_new_vision_hint), ShadowToast.getTextOfLatestToast());

        server.setAppVersion("1.6.7", false);
        about.findViewById(R.id.tvUpdate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.6.7", shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());

        // "later" skips this version; About's check clears the skip and offers it again
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the skip be saved before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.6.7", EasySharedPreferences.Companion.load(SysSetting.class).getIgnoreVersionName());
        about.findViewById(R.id.tvUpdate).performClick();
        // A new dialog instance shows the check ran again instead of reusing the skipped one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
