/*
 * Enum stored in a Bundle as its ordinal under a key that defaults to the class's simple name.
 */
package com.aldenix.core.ui.navigation.actions.utils

import android.os.Bundle

enum class CropMode {
    NO_CROP, CIRCULAR, SCREEN, SCREEN_4H, RECTANGULAR;

    fun pack(b: Bundle?, key: String = CropMode::class.java.simpleName) {
        b?.putInt(key, ordinal)
    }

    companion object {
        fun unpack(b: Bundle?, key: String = CropMode::class.java.simpleName) : CropMode {
            // A null bundle or a missing key gives NO_CROP.
            return values()[b?.getInt(key, NO_CROP.ordinal) ?: NO_CROP.ordinal]
        }
    }
}
