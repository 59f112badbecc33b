package com.aldenix.core.db.typeConverter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A TypeConverter to store a Map<String, Boolean> in Room.
 */
class BooleanMapTypeConverter {

    /**
     * Get the Map<String, Boolean> object from a converted string.
     *
     * @param value A string representing the converted Map<String, Boolean> object.
     * @return A new Map<String, Boolean> object.
     */
    // String to Map<String, Boolean> converter.
    @TypeConverter
    fun fromString(value: String?): Map<String, Boolean>? {
        // A null column maps to a null map rather than an empty one.
        if (value == null) {
            return null
        }
        // The TypeToken keeps the generic type so Gson can rebuild Map<String, Boolean>; a raw Map
        // class would lose the value type.
        val mapType = object : TypeToken<Map<String, Boolean>>() {}.type
        return Gson().fromJson<Map<String, Boolean>>(value, mapType)
    }

    /**
     * Convert the map to a JSON string.
     *
     * @param map A Map<String, Boolean> object.
     * @return value A String json object containing the map.
     */
    // Map<String, Boolean> to String converter.
    @TypeConverter
    fun fromStringMap(map: Map<String, Boolean>?): String? {
        // Null stays null, so a stored empty map "{}" and a missing map remain distinct.
        if (map == null) {
            return null
        }
        return Gson().toJson(map)
    }
}
