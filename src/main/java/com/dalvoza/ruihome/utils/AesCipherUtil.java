/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * single-line Base64 text. Both directions build the key from the UTF-8 bytes of the key string.
 * Both return null instead of throwing when any step fails.
 */
package com.dalvoza.ruihome.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {


    public static String encrypt(String msg, String key) {
        try

        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
            byte[] bytes = cipher.doFinal(msg.getBytes(UTF8));
            return base64Encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String str, String key) {
        try {
            byte[] bytes = base64Decode(str);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
            byte[] decrypt = cipher.doFinal(bytes);
            return new String(decrypt, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] base64Decode(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    /**
     * NO_WRAP keeps the output on one line with no line breaks, so it can sit inside a JSON
     * string.
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * AES accepts only 16, 24 or 32 key bytes. Any other length makes cipher.init throw, so
     * encrypt and decrypt return null.
     */
    public static SecretKeySpec buildKey(String s) {
        byte[] raw = s.getBytes(UTF8);
        return new SecretKeySpec(raw, "AES");
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

}
