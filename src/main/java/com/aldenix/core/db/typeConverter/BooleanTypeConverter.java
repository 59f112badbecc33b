/*
 * Room converters store true as 1 and false as 0, keep null as null, and read back only 1 as true,
 * so a stored 2 becomes false.
 */
package com.aldenix.core.db.typeConverter;

import androidx.room.TypeConverter;

public class BooleanTypeConverter {

    @TypeConverter
    public static Integer toInteger(Boolean b) {
        return b == null ? null : (b ? 1 : 0);
    }

    @TypeConverter
    public static Boolean toBoolean(Integer i) {
        return i == null ? null : i == 1;
    }
}
