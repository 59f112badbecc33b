/*
 * Navigates to the photo library, optionally carrying recorded media and a caption alongside a
 * stream; the companion getters read both back with the same keys.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.managers.utils.MediaUtils.MediaData
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToPhotoLibrary(private val recorded: MediaData?, private val mediaCaption: String?, streamBase: StreamBase?)
    : BaseStreamAction(streamBase) {

    /**
     * The secondary constructors fill any omitted value with null, so every argument is optional.
     */
    constructor() : this(null, null, null)
    constructor(streamBase: StreamBase) : this(null, null, streamBase)
    constructor(recorded: MediaData?) : this(recorded, null, null)
    constructor(recorded: MediaData?, streamBase: StreamBase) : this(recorded, null, streamBase)

    override fun getAction(): Int = R.id.action_to_photoLibraryFragment

    /**
     * A null base bundle is replaced by a fresh one, so the result is never null and both extras
     * are always written, even as nulls, which the getters then return as null.
     */
    override fun getArguments(): Bundle? = super.getArguments().let {
        if (it != null) it
        else Bundle()
    }.also {
        it.putParcelable(KEY_RECORDED, recorded)
        it.putString(KEY_MEDIA_CAPTION, mediaCaption)
    }

    companion object {
        private const val KEY_RECORDED = "KEY_RECORDED"
        private const val KEY_MEDIA_CAPTION = "KEY_MEDIA_CAPTION"

        @JvmStatic
        fun getRecorded(b: Bundle?) = b?.getParcelable<MediaData>(KEY_RECORDED)
        @JvmStatic
        fun getMediaCaption(b: Bundle?) = b?.getString(KEY_MEDIA_CAPTION)
    }
}
