/*
 * Formats epoch milliseconds in the default time zone; under UTC, 0 gives 1970-01-01 00:00.
 */
package com.xh.shm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
