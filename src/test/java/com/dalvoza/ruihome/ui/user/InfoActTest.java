/*
 * Checks profile editing from the Mine tab of MainActivity. A blank name is refused with a toast
 * and the screen stays open. A new name plus an album photo are saved, and the still-running Mine
 * tab then shows both. The photo is recognised by colour: PickedImage writes a solid orange JPEG,
 * and isPicked samples the centre pixel of the avatar drawable.
 */
package com.dalvoza.ruihome.ui.user;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.signIn;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActTest {
    /** Whether the drawable shows the picked (orange) photo, which the placeholder is not. */
    private static boolean isPicked(Drawable d) {
        // Only a BitmapDrawable is sampled; any other drawable counts as not picked.
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel must lie within 30 of (200, 120, 40), the fill colour PickedImage uses;
        // JPEG compression shifts values a little, so an exact match would fail. For example (205,
        // 118, 44) passes, while gray (128, 128, 128) fails on red.
        return Math.abs(Color.red(c) - 200) < 30 && Math.abs(Color.green(c) - 120) < 30 && Math.abs(Color.blue(c) - 40) < 30;
    }

    @Test
    public void savesNewNameAndAvatarAndTheMineTabShowsThem() throws Exception {
        backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = main.findViewById(R.id.tvName);
        ImageView avatar = main.findViewById(R.id.cIv);
        waitFor(() -> name.getText().toString().equals("张三"));
        // Before the edit, the avatar is not the orange photo.
        assertFalse(isPicked(avatar.getDrawable()));
        name.performClick();
        // Built from the intent MainActivity recorded when the name was tapped.
        InfoAct info = Robolectric.buildActivity(InfoAct.class, nextStarted(main)).setup().get();

        // an empty name is refused before anything is sent
        ((EditText) info.findViewById(R.id.et_name)).setText("  ");
        info.findViewById(R.id.tvTitleRight).performClick();
        assertEquals("修改姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        ((EditText) info.findViewById(R.id.et_name)).setText("赵六");
        // The upload entry opens a dialog whose positive button leads to the photo dialog; idling
        // makes sure that dialog is showing when PickedImage looks for it.
        PickedImage.pick(info, () -> {
            info.findViewById(R.id.tvUploadAvatar).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        info.findViewById(R.id.tvTitleRight).performClick();
        waitFor(info::isFinishing);
        // The Mine tab is polled until it shows both the new name and the orange photo.
        waitFor(() -> name.getText().toString().equals("赵六") && isPicked(avatar.getDrawable()));
    }
}
