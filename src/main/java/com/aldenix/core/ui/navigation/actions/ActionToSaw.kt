/*
 * Navigates to the sawUsersFragment destination for a message in a stream, wrapping the Message
 * with Parceler so it can travel in the bundle next to the stream arguments.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import com.aldenix.core.R
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import org.parceler.Parcels

class ActionToSaw(channel: StreamBase, val message: Message) : BaseStreamAction(channel) {

    companion object {
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        @JvmStatic
        fun getMessage(b: Bundle?): Message? = b?.getParcelable<Parcelable>(KEY_MESSAGE).let {
            Parcels.unwrap<Message>(it)
        }
    }

    /**
     * A null base bundle means the message is not added and null is returned.
     */
    override fun getArguments(): Bundle? = super.getArguments()?.also {
        it.putParcelable(KEY_MESSAGE, Parcels.wrap(message))
    }

    override fun getAction(): Int = R.id.action_to_sawUsersFragment
}
