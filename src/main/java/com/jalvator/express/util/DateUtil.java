/*
 * Two static formatters that share the same null rule.
 */
package com.jalvator.express.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds in the device time zone; a null value gives an empty string.
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd", e.g. 2024-03-01.
     */
    public static String format(Long millis) {
        if (millis == null) {
            return "";
        }
        // A new SimpleDateFormat is made on every call because that class is not thread-safe, so
        // one shared static instance would need locking. The default locale decides how the digits
        // are written.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd HH:mm", e.g. 2024-03-01 08:05.
     */
    public static String timestampToStr(Long millis) {
        if (millis == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(millis));
    }
}
