/*
 * Stand-in for the Tuya SDK's hash helper (not served): MD5 of a text's UTF-8 bytes.
 */
package com.tuya.smart.android.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /** The digest in Base64, on one line. */
    public static String md5AsBase64(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first 16 characters of that Base64 (null for null). */
    public static String md5AsBase64For16(String text) {
        return text == null ? null : md5AsBase64(text).substring(0, 16);
    }
}
