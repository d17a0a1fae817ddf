/*
 * Converts bytes to and from Base64 text in which '+' appears as '!' and '/' as '-'; decoding
 * reverses that swap.
 */
package com.xh.shm.util;

import android.util.Base64;

public class Base64Util {
    public Base64Util() {
    }

    public static byte[] decryptBASE64(String key) {
        return Base64.decode(key.replace("!", "+").replace("-", "/"),Base64.DEFAULT);
    }

    public static String encryptBASE64(byte[] key) {
        return Base64.encodeToString(key,Base64.DEFAULT).replace("+", "!").replace("/", "-");
    }

}
