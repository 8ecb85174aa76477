package com.dalvoza.ruihome.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Images sent as Base64 text (optionally a "data:image/...;base64," URI).
 */
public final class Base64BitmapUtils {
    private Base64BitmapUtils() {
    }

    /** The decoded image, or null for empty or undecodable text. */
    public static Bitmap decodeBase64Bitmap(String data) {
        if (TextUtils.isEmpty(data)) return null;
        try {
            // Everything up to the first comma is dropped, which strips a data URI prefix. Text
            // without a comma gives indexOf -1, so substring(0) decodes it whole.
            byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
