/*
 * Round-trips a generated QR bitmap through zxing's reader to prove its content, and pins md5
 * output for fixed inputs.
 */
package com.dalvoza.ruihome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The door and visitor QR codes (read back with zxing) and the md5 the password change sends. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilsTest {
    @Test
    public void codeReadsBackAndEmptyContentGivesNone() throws Exception {
        Bitmap qr = QrCodeUtils.createQrCode("VQ0001", 200, 200, null);
        assertEquals(200, qr.getWidth());
        // getPixels copies ARGB ints row by row with stride 200, the layout RGBLuminanceSource
        // takes.
        int[] pixels = new int[200 * 200];
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        // PURE_BARCODE tells zxing that the image holds only the code, so the reader does not
        // search a scene for it.
        assertEquals("VQ0001", new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());
        // Empty content yields null, not a blank bitmap.
        assertNull(QrCodeUtils.createQrCode("", 200, 200, null));
    }

    @Test
    public void md5IsLowercaseHexOf32Digits() {
        assertEquals("21232f297a57a5a743894a0e4a801fc3", QrCodeUtils.md5("admin"));
        // This digest starts with "00" yet is still 32 characters long, so leading zero bytes keep
        // their two hex digits.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", QrCodeUtils.md5("363"));
    }
}
