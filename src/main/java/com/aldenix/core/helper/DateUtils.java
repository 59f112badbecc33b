/*
 * Formats dates and durations for display in the default locale. updateConfig builds the three
 * DateFormat fields together. They are read only inside methods synchronized on the class, since
 * DateFormat instances are not thread-safe. ensureConfig builds them on first use if updateConfig
 * has not run yet.
 */
package com.aldenix.core.helper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    private static DateFormat fullFormat;
    private static DateFormat timeFormat;
    private static DateFormat shortFormat;

    /**
     * Re-reads the default locale; called when the configuration changes.
     */
    public static synchronized void updateConfig() {
        Locale locale = Locale.getDefault();
        fullFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        shortFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    }

    private static synchronized void ensureConfig() {
        if (fullFormat == null) updateConfig();
    }

    /**
     * Duration as m:ss, or h:mm:ss from one hour on.
     */
    public static String getTimeString(long ms) {
        // Negative input counts as zero. For example, 3,725,000 ms is 3725 s, giving 1:02:05,
        // while 65,000 ms gives 1:05.
        long seconds = Math.max(0, ms) / 1000;
        long h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static synchronized String dateStringFull(Date date) {
        ensureConfig();
        return fullFormat.format(date) + " " + timeFormat.format(date);
    }

    public static String dateStringFull(Date date, String suffix) {
        return dateStringFull(date) + " · " + suffix;
    }

    /**
     * Time of day for today's dates, the short date otherwise.
     */
    public static synchronized String dateStringShort(Date date) {
        ensureConfig();
        // Today is decided by calendar day, not by a 24-hour window, so a time shortly before last
        // midnight shows as a date.
        return getDifferenceDays(date, new Date()) == 0 ? timeFormat.format(date) : shortFormat.format(date);
    }

    /**
     * Calendar days from {@code from} to {@code to} in the default time zone.
     */
    public static long getDifferenceDays(Date from, Date to) {
        // Rounding absorbs 23- or 25-hour days around daylight-saving changes: 23 h / 24 h ≈ 0.96
        // rounds to 1. A to earlier than from gives a negative count.
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
