/*
 * Navigates to the profile image selection screen with a crop mode and an optional integer request
 * code, both read back through the companion getters.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.utils.CropMode

class ActionToSelectImage : NavigationAction {

    /**
     * Public and mutable, so a caller can set or clear the code after construction; getArguments
     * reads it at call time.
     */
    var request: Int? = null
    private val cropMode: CropMode

    constructor(cropMode: CropMode = CropMode.NO_CROP) {
        this.cropMode = cropMode
    }

    constructor(request: Int, cropMode: CropMode = CropMode.NO_CROP) {
        this.request = request
        this.cropMode = cropMode
    }

    companion object {
        private const val KEY_REQUEST = "KEY_REQUEST"
        private const val KEY_CROP = "KEY_CROP"

        /**
         * Null for a null bundle or one without a request code.
         */
        @JvmStatic
        fun getRequest(b: Bundle?): Int? = if (b?.containsKey(KEY_REQUEST) == true) b.getInt(KEY_REQUEST) else null
        @JvmStatic
        fun getCropMode(b: Bundle?) = CropMode.unpack(b, KEY_CROP)
    }

    /**
     * Base arguments are ignored. The crop mode is always packed, but the request code only when
     * it is non-null, so getRequest can tell a missing code from a real 0.
     */
    override fun getArguments(): Bundle? = Bundle().also {
        cropMode.pack(it, KEY_CROP)
        request?.also { request ->
            it.putInt(KEY_REQUEST, request)
        }
    }

    override fun getAction(): Int = R.id.action_to_profileImageSelectFragment
}
