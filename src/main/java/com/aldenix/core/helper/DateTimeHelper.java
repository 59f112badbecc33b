/*
 * Formats dates as millisecond-precision GMT timestamps with no zone suffix; for example, the
 * epoch becomes 1970-01-01T00:00:00.000.
 */
package com.aldenix.core.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {

    /**
     * The timestamp format the models parse: millisecond ISO-style in GMT.
     */
    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        // Each thread gets its own SimpleDateFormat, because that class keeps mutable state and is
        // not safe to share.
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat;
        }
    };

    public static String getTimeInUTC(Date date) {
        return formatter.get().format(date);
    }

    public static String getCurrentTimeInUTC() {
        return getTimeInUTC(new Date());
    }
}
