/*
 * Simulates an album pick on any screen with the shared photo dialog. It opens the dialog, picks
 * its second entry and checks that the screen asked ImageGridActivity for a result. It then
 * answers that request itself with a 64x64 orange JPEG written to the cache directory, and idles
 * the looper so the screen has handled the photo before pick returns.
 */
package com.dalvoza.ruihome.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import com.dalvoza.ruihome.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Picks "from the album" in the screen's photo dialog and answers as the image picker does, with a real small JPEG. */
final class PickedImage {
    private PickedImage() {
    }

    static void pick(Activity screen, int openerId) throws Exception {
        pick(screen, () -> screen.findViewById(openerId).performClick());
    }

    /** As above, the photo dialog being opened by the given action. */
    static void pick(Activity screen, Runnable open) throws Exception {
        // Read permission is granted first so the screen goes straight to the picker rather than
        // asking for it.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open.run();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Position 1 of the dialog list is the album entry.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (!ImageGridActivity.class.getName().equals(asked.getComponent().getClassName())) {
            throw new AssertionError("not the image picker: " + asked);
        }
        // nanoTime keeps file names distinct when one test picks more than once.
        File file = new File(screen.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Filled with RGB (200, 120, 40), the colour InfoActTest.isPicked looks for.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(ImageItem.of(file));
        // Answers with the result code and the extra_result_items key that the screen reads from a
        // picker reply.
        shadowOf(screen).receiveResult(asked, 1004, new Intent().putExtra("extra_result_items", items));
        // Idled so the screen's handling of the result runs before pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
