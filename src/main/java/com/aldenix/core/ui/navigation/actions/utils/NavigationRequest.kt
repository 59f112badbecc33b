/*
 * Builds the result Bundle for a navigation request: the Parcelable result, a temporary-value
 * flag, and an optional request code and extra-args bundle, each under one of the shared key
 * constants.
 */
package com.aldenix.core.ui.navigation.actions.utils

import android.os.Bundle
import android.os.Parcelable

import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs

import kotlin.jvm.JvmStatic

object NavigationRequest {
    const val RESULT_REQUEST = "RESULT_REQUEST"
    const val RESULT_VALUE = "RESULT_VALUE"
    const val RESULT_VALUE_TEMP = "RESULT_VALUE_TEMP"
    const val RESULT_EXTRA_ARGS = "RESULT_EXTRA_ARGS"

    @JvmStatic
    fun buildResult(result: Parcelable, isValueTemp: Boolean = false, request: Int? = null, extra: ActionExtraArgs? = null): Bundle {
        val bundle = Bundle()
        // RESULT_REQUEST appears only when a code is given, so readers must check for the key
        // rather than trust a default int.
        request?.let {
            bundle.putInt(RESULT_REQUEST, it)
        }
        bundle.putParcelable(RESULT_VALUE, result)
        bundle.putBoolean(RESULT_VALUE_TEMP, isValueTemp)
        // The extra bundle is nested only when both the args and their bundle are non-null.
        extra?.bundle?.let {
            bundle.putBundle(RESULT_EXTRA_ARGS, it)
        }
        return bundle
    }
}
