package com.aldenix.core.db.typeConverter

import com.aldenix.core.model.base.StreamPalette

/**
 * A type converter for custom objects.
 */
class AuxConverter {

    // Convert a string to a BackgroundType enum
    fun toBackgroundType(value: String): StreamPalette.BackgroundType {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant, so
        // renaming a constant breaks reading older rows.
        return StreamPalette.BackgroundType.valueOf(value)
    }

    // Convert a BackgroundType enum to a string
    fun fromBackgroundType(value: StreamPalette.BackgroundType): String {
        return value.name
    }
}
