/*
 * Encodes bytes as Base64 text with '+' written as '!' and '/' as '-', and decodes such text by
 * swapping them back first.
 */
package com.xh.shm.util;

import android.util.Base64;

public class Base64Util {
    public Base64Util() {
    }

    public static byte[] decryptBASE64(String key) {
        String key1 = key.replace("!", "+").replace("-", "/");
        return Base64.decode(key1,Base64.DEFAULT);
    }

    public static String encryptBASE64(byte[] key) {
        String key1 = Base64.encodeToString(key,Base64.DEFAULT);
        key1 = key1.replace("+", "!").replace("/", "-");
        return key1;
    }

}
