/*
 * Navigation action to the image crop screen. It packs the crop mode, image Uri, a temp flag and
 * an optional request code into a new Bundle, which the companion getters read back.
 */
package com.aldenix.core.ui.navigation.actions

import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.utils.CropMode

class ActionToCropImage(private val cropMode: CropMode, private val uri: Uri, private val isTemp: Boolean): NavigationAction() {
    var request: Int? = null

    constructor(request: Int, cropMode: CropMode, uri: Uri, isTemp: Boolean): this(cropMode, uri, isTemp) {
        this.request = request
    }

    override fun getArguments(): Bundle = Bundle().apply {
        cropMode.pack(this, KEY_CROP)
        putParcelable(KEY_URI, uri)
        putBoolean(KEY_TEMP, isTemp)
        // The request key is written only when a code has been set.
        request?.let {
            putInt(KEY_REQUEST, it)
        }
    }

    @IdRes
    override fun getAction(): Int = R.id.action_to_cropImageFragment

    companion object {
        private const val KEY_REQUEST = "KEY_REQUEST"
        private const val KEY_CROP = "KEY_CROP"
        private const val KEY_URI = "KEY_URI"
        private const val KEY_TEMP = "KEY_TEMP"

        /**
         * containsKey separates a missing code (null) from a stored 0, because getInt returns 0 in
         * both cases.
         */
        @JvmStatic
        fun getRequest(b: Bundle?): Int? = if (b?.containsKey(KEY_REQUEST) == true) b.getInt(KEY_REQUEST) else null
        @JvmStatic
        fun getUri(b: Bundle?): Uri? = b?.getParcelable(KEY_URI)
        @JvmStatic
        fun getUriIsTemp(b: Bundle?): Boolean = b?.getBoolean(KEY_TEMP, false) ?: false
        /**
         * Reads the crop mode with the same key that pack used.
         */
        @JvmStatic
        fun getCropMode(b: Bundle?): CropMode? = CropMode.unpack(b, KEY_CROP)
    }
}
