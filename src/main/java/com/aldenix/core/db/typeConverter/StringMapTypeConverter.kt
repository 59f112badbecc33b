package com.aldenix.core.db.typeConverter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A TypeConverter to store a Map<String, String> in Room.
 */
class StringMapTypeConverter {

    /**
     * Get the Map<String, String> object from a converted string.
     *
     * @param value A string representing the converted Map<String, String> object.
     * @return A new Map<String, String> object.
     */
    @TypeConverter
    fun fromString(value: String?): Map<String, String>? {
        // A null column maps to a null map.
        if (value == null) {
            return null
        }
        // The TypeToken keeps the Map<String, String> generic type for Gson's reflection.
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        return Gson().fromJson(value, mapType)
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, String>?): String? {
        // Null maps are stored as a null column, not as "{}".
        if (map == null) {
            return null
        }
        return Gson().toJson(map)
    }
}
