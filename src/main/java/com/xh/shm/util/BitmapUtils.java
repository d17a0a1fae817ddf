/*
 * Helpers that load an image file downsampled to roughly 480x800, and that convert bitmaps to and
 * from Base64 JPEG text. The string from bitmaptoString uses the standard Base64 alphabet with
 * line breaks, and getPicFromBytes decodes that form back into a bitmap.
 */
package com.xh.shm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth/outHeight without allocating
        // pixels, and the flag is cleared before the real decode.
        newOpts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(srcPath,newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 800f;
        float ww = 480f;

        int be = 1;
        // The sample size is the longer side divided by its limit, truncated: a 1920x1080
        // landscape image gives 1920/480 = 4, and a 1080x1920 portrait image gives 1920/800 = 2.
        if(w > h && w > ww) {
            be = (int)(newOpts.outWidth / ww);
        } else if(w < h && h > hh) {
            be = (int)(newOpts.outHeight / hh);
        }

        if(be <= 0) {
            be = 1;
        }

        newOpts.inSampleSize = be;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;

        return BitmapFactory.decodeFile(srcPath,newOpts);
    }



    public static String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
        String string = "";
        if(bitmap != null) {
            ByteArrayOutputStream baos = null;

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The quality is passed straight to JPEG compression, which expects 0 to 100; any
                // exception leaves the empty string as the result.
                bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, bos);
                bos.flush();
                bos.close();
                byte[] bytes = bos.toByteArray();
                string = Base64.encodeToString(bytes,Base64.DEFAULT);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }

            }
        }

        return string;
    }

    /**
     * 把字符串转为Bitmap类
     */
    public static Bitmap getPicFromBytes(String string) {
        // decodeByteArray returns null when the bytes do not form a decodable image.
        byte[] bytes = Base64.decode(string,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
