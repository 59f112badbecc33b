/*
 * Builds the arguments for the podcast description edit page from a create/edit flow plus an
 * optional gallery and message. Unlike the stream actions, it starts from a new bundle rather than
 * a base one. Three constructors cover both values, only a gallery, or only a message, with the
 * other set to null. The keys are private, so only the companion getters can read these entries
 * back.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.Message
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import org.parceler.Parcels

class ActionToEditPodcastDescription : NavigationAction {

    val flow : CreateEditFlow
    val gallery: Gallery?
    val message: Message?

    constructor(flow: CreateEditFlow, gallery: Gallery?, message: Message?) {
        this.flow = flow
        this.gallery = gallery
        this.message = message
    }

    constructor(flow: CreateEditFlow, gallery: Gallery) {
        this.flow = flow
        this.gallery = gallery
        this.message = null
    }

    constructor(flow: CreateEditFlow, message: Message) {
        this.flow = flow
        this.gallery = null
        this.message = message
    }

    /**
     * Always returns a non-null bundle holding the flow; a null gallery or message is skipped
     * rather than stored, so its key is absent.
     */
    override fun getArguments(): Bundle = Bundle().apply {
        flow.pack(this, KEY_FLOW)
        gallery?.let { putParcelable(KEY_GALLERY, Parcels.wrap(it)) }
        message?.let { putParcelable(KEY_MESSAGE, Parcels.wrap(it)) }
    }

    override fun getAction(): Int {
        return R.id.action_to_podcastEditDescriptionFragment
    }

    companion object {
        private const val KEY_GALLERY = "KEY_GALLERY"
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_FLOW = "KEY_FLOW"

        /**
         * A null bundle or an absent key passes null to unwrap, so the result is null; getMessage
         * behaves the same way.
         */
        @JvmStatic
        fun getGallery(b: Bundle?): Gallery? = Parcels.unwrap(b?.getParcelable(KEY_GALLERY))

        @JvmStatic
        fun getMessage(b: Bundle?): Message? = Parcels.unwrap(b?.getParcelable(KEY_MESSAGE))

        @JvmStatic
        fun getFlow(b: Bundle?): CreateEditFlow? = CreateEditFlow.unpack(b, KEY_FLOW)
    }
}
