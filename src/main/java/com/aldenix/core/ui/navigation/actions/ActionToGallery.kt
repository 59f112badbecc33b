/*
 * Describes navigation to the gallery screen, carrying a gallery and a Type that the receiver
 * reads back with the companion getters.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.model.Gallery
import com.aldenix.core.ui.navigation.NavigationAction

import org.parceler.Parcels

class ActionToGallery(private val gallery: Gallery, private val actionType: ActionToGallery.Type) : NavigationAction() {


    override fun getArguments(): Bundle? {
        return Bundle().apply {
            putParcelable(KEY_GALLERY, Parcels.wrap(gallery))
            // The type travels as its ordinal; EDIT, for example, is stored as 3, so the order of
            // the Type constants must stay stable.
            putInt(KEY_TYPE, actionType.ordinal)
        }
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_galleryFragment
    }

    enum class Type{
        SHARE, SEND, GALLERY, EDIT, EDIT_PHOTO
    }

    companion object {

        private const val KEY_GALLERY = "KEY_GALLERY"
        private const val KEY_TYPE = "KEY_TYPE"

        @JvmStatic
        fun getGallery(b: Bundle?) = b?.getParcelable<Parcelable>(KEY_GALLERY)?.let { Parcels.unwrap<Gallery>(it) }

        /**
         * A null bundle or a missing key gives -1, which falls back to GALLERY.
         */
        @JvmStatic
        fun getActionType(b: Bundle?) = b?.getInt(KEY_TYPE, -1)?.let { if (it<0) null else Type.values()[it] } ?: Type.GALLERY
    }

}
