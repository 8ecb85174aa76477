/*
 * Renders text as a QR bitmap at exactly the requested size using ZXing, optionally laying a
 * centred logo over it. The logo is scaled to fit within a fifth of the width and height. md5 is
 * independent of the QR code and returns a 32-character lowercase hex digest.
 */
package com.dalvoza.ruihome.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class QrCodeUtils {
	private static Bitmap scaleBitmap(Bitmap bgimage, int width, int height){
	    if(bgimage == null) {
	        return null;
        }
	    final float ration = 5f;
        // Example: target 500x500 and a 200x100 logo give 100/200 = 0.5 and 100/100 = 1.0. The
        // smaller value, 0.5, yields a 100x50 logo with its aspect ratio kept.
        float newWidth = (width * 1.0f / ration) / bgimage.getWidth();
        float newHeight = (height * 1.0f / ration) / bgimage.getHeight();
        Matrix matrix = new Matrix();
        float ratio = Math.min(newWidth, newHeight);
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
    }
	public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
		if(TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			Bitmap curLogo = scaleBitmap(logo, width, height);
			// logo 左上角位置及大小
			int left = width / 2, top = height / 2;
			// Without a logo, w and h stay 0, so the logo-region test in the loop never matches.
			int w = 0, h = 0;
			// 如果有logo
			if (curLogo != null) {
				w = curLogo.getWidth();
				h = curLogo.getHeight();
				// logo大小为二维码整体大小的1/5，居中放置
				left = (width - w) / 2;
				top = (height - h) / 2;
			}
			//配置参数
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			//字符编码
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A margin of 0 lets the code fill the whole requested area instead of leaving a blank
			// border.
			hst.put(EncodeHintType.MARGIN, 0);
			//容错级别
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

			//生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hst);
			//二维矩阵转为二维码的像素数组,参数对应分别是:二维码宽、高
			int pixels[] = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Inside the logo rectangle, pixels come from the logo, offset by left and
					// top.
					if (x >= left && x < left + w && y >= top && y < top + h) {
						int pixel = curLogo.getPixel(x - left, y - top);
						// Only fully transparent logo pixels, with value 0, show the QR module
						// beneath. Partly transparent pixels are copied unchanged.
						if (pixel == 0) {
							if (matrix.get(x, y)) {
								pixel = Color.BLACK;
							} else {
								pixel = Color.WHITE;
							}
						}
						// Row-major indexing matches the stride of width passed to setPixels.
						pixels[y * width + x] = pixel;
					} else {
						if (matrix.get(x, y)) {
							pixels[y * width + x] = Color.BLACK;
						} else {
							pixels[y * width + x] = Color.WHITE;
						}
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			//将像素数组写入bitmap
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Null is also returned for empty content and after a WriterException.
		return null;
	}

    public static String md5(String str) {
        byte[] digest = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
        // starting with byte 0x0a gives 31 hex digits, and the loop pads it back to 32.
        BigInteger bigInteger = new BigInteger(1, digest);
        //16进制数字
        String md5 = bigInteger.toString(16);
        //如果生成数字未满32位，需要前面补0
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }
}
