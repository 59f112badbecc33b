/*
 * Enum stored in a Bundle as its ordinal, so reordering the constants changes what saved bundles
 * decode to.
 */
package com.aldenix.core.ui.navigation.actions.utils

import android.os.Bundle

enum class CreateEditFlow {
    CREATE, INPLACE, EDIT;

    fun pack(b: Bundle?, key: String = CreateEditFlow::class.java.simpleName) {
        b?.putInt(key, ordinal)
    }

    companion object {
        fun unpack(b: Bundle?, key: String = CreateEditFlow::class.java.simpleName) : CreateEditFlow {
            // A null bundle or a missing key gives EDIT.
            return values()[b?.getInt(key, EDIT.ordinal) ?: EDIT.ordinal]
        }
    }
}
