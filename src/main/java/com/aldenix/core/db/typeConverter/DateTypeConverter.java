/*
 * Room converters store a Date as its epoch milliseconds from getTime and rebuild it with new
 * Date, keeping null as null in both directions.
 */
package com.aldenix.core.db.typeConverter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateTypeConverter {

    @TypeConverter
    public static Date toDate(Long l) {
        return l == null ? null : new Date(l);
    }

    @TypeConverter
    public static Long toLong(Date d) {
        return d == null ? null : d.getTime();
    }
}
