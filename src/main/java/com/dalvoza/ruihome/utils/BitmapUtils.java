/*
 * Bitmap helpers reached through the INSTANCE singleton, with no shared state between the methods.
 * compressToLimit re-encodes as JPEG at falling quality until the output fits a kilobyte limit.
 * bitmapToBytes and bitmapToBase64 encode at quality 100 into bytes or a Base64 string. decodeFile
 * loads an image from disk with 16-bit pixels.
 */
package com.dalvoza.ruihome.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    public static final BitmapUtils INSTANCE = new BitmapUtils();

    private BitmapUtils() {
    }

    public final Bitmap compressToLimit(Bitmap image, int maxKBytes) {
        // Compares the raw pixel byte count, not a JPEG size. For example, a 100x100 ARGB_8888
        // bitmap is 40000 bytes, which is 39 KB, and is returned unchanged if maxKBytes is 39 or
        // more.
        if (image.getByteCount() / 1024 <= maxKBytes) {
            return image;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality steps 100, 90, down to 10. After 10 fails it becomes 0 and the loop exits.
        int quality = 100;
        while (true) {
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
            // Integer division rounds down, so 1535 bytes counts as 1 KB.
            if (os.toByteArray().length / 1024 <= maxKBytes) {
                break;
            }
            // reset byte array stream and start from scratch
            os.reset();
            quality -= 10;
            if (quality <= 0) {
                break;
            }
        }
        if (quality <= 0) {
            // At quality 0 the image is encoded once more with no size check, so the result can
            // still exceed maxKBytes.
            image.compress(Bitmap.CompressFormat.JPEG, 0, os);
        }
        // On the compression path the result is a new Bitmap decoded from the JPEG bytes, not the
        // input image.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, null);
    }

    public final byte[] bitmapToBytes(final Bitmap bitmap) {
        // Null or recycled input, and any exception while encoding, all end in a null return.
        if (null != bitmap && !bitmap.isRecycled()) {
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                if (os.toByteArray() == null) {
                    Log.e(TAG, "bitmap2Bytes byteArrayOutputStream toByteArray=null");
                }
                return os.toByteArray();
            } catch (Exception e) {
                Log.e(TAG, "bitmap2Bytes exception", e);
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
            }
        } else {
            Log.e(TAG, "bitmap2Bytes bitmap == null or bitmap.isRecycled()");
        }
        return null;
    }

    public final Bitmap decodeFile(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and keeps no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        return BitmapFactory.decodeFile(path, opt);
    }

    public final String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        // Null input yields an empty string. A null result is returned only if encoding throws an
        // Exception.
        if (null == bitmap) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        try {
            System.gc();
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError it retries once at quality 50 into a fresh stream. A second
            // error is not caught.
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            Log.e("EWN", "Out of memory error catched");
        }
        return result;
    }
}
