/*
 * Describes the navigation to the podcast title editing screen, carrying a create/edit flow plus
 * either a gallery or a message. Only the two public constructors are reachable, so exactly one of
 * gallery and message is set. getArguments writes the flow and whichever object is present into a
 * fresh Bundle, and the companion getters read those same keys back on the receiving side.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.Message
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

import org.parceler.Parcels

class ActionToEditPodcastTitle private constructor(
    val flow: CreateEditFlow,
    val gallery: Gallery?,
    val message: Message?
) : NavigationAction() {

    constructor(flow: CreateEditFlow, message: Message) : this(flow, null, message)
    constructor(flow: CreateEditFlow, gallery: Gallery) : this(flow, gallery, null)


    override fun getArguments(): Bundle? {
        return Bundle().apply {
            flow.pack(this, KEY_FLOW)
            // Only the non-null object is wrapped with Parceler, so on the receiving side
            // getGallery or getMessage returns null for the key that was never written.
            gallery?.let {
                putParcelable(KEY_GALLERY, Parcels.wrap(it))
            }
            message?.let {
                putParcelable(KEY_MESSAGE, Parcels.wrap(it))
            }
        }
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_podcastEditTitleFragment
    }

    companion object {

        private const val KEY_FLOW = "KEY_FLOW"
        private const val KEY_GALLERY = "KEY_GALLERY"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        @JvmStatic
        fun getFlow(b: Bundle?) = CreateEditFlow.unpack(b, KEY_FLOW)

        @JvmStatic
        fun getGallery(b: Bundle?) = b?.getParcelable<Parcelable>(KEY_GALLERY)?.let { Parcels.unwrap<Gallery>(it) }

        @JvmStatic
        fun getMessage(b: Bundle?) = b?.getParcelable<Parcelable>(KEY_MESSAGE)?.let { Parcels.unwrap<Message>(it) }
    }

}
