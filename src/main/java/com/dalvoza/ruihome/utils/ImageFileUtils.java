package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves images to the app's pictures folder, where the gallery finds them.
 */
public final class ImageFileUtils {
    private ImageFileUtils() {
    }

    /** Writes the bitmap as JPEG file "name.jpg"; returns the file, or null when writing fails. */
    public static File saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable; the app's internal
        // files folder is used then.
        if (dir == null) dir = context.getFilesDir();
        // A file with the same name is overwritten.
        File file = new File(dir, name + ".jpg");
        // try-with-resources closes the stream even when compressing or writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // The scan starts only after the stream is closed, so it sees the whole file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file;
    }
}
