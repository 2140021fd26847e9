/*
 * Compresses an Android Bitmap and returns its bytes as one Base64 string. The static block also
 * fills a pair of lookup tables that map between six-bit values and the standard Base64 alphabet.
 */
package com.example.strategy.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapBase64Encoder {

    private static final char[] ENCODE_TABLE = new char[64];
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        // 初始化解码表
        for (int i = 0; i < 128; i++) {
            // Every ASCII slot starts at -1, so any character not set below, such as '=' or a
            // space, reads as invalid.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // 初始化编码表
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static String encodeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compression writes into an in-memory stream, so the whole image is held in memory as
        // bytes and then as text. NO_WRAP keeps the result free of line breaks.
        bitmap.compress(format, quality, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }
}
