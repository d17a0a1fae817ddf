/*
 * Hex-encoded MD5 of a string's UTF-8 bytes, always 32 lowercase characters, because the digest
 * has 16 bytes; a null string throws NullPointerException.
 */
package com.xh.shm.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 32 位小写十六进制的 MD5
     */
    public static String md5(String string) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops sign extension and %02x pads to two digits, so byte -1
                // becomes ff and byte 10 becomes 0a.
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
