/*
 * Navigation action to the screen listing users who liked a message. It adds the Parceler-wrapped
 * message to the arguments built by the base stream action, and the receiving screen reads it back
 * with getMessage.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import org.parceler.Parcels

class ActionToAllLikes(chat: StreamBase, val message: Message): BaseStreamAction(chat) {
    @IdRes
    override fun getAction(): Int = R.id.action_to_allUsersLikesFragment

    /**
     * If the base class returns no bundle, the message is not added and null is passed on.
     */
    override fun getArguments(): Bundle? = super.getArguments()?.apply {
          putParcelable(KEY_MESSAGE, Parcels.wrap(this@ActionToAllLikes.message))
    }

    companion object {
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        @JvmStatic
        fun getMessage(b: Bundle?): Message? = b?.getParcelable<Parcelable>(KEY_MESSAGE).let { Parcels.unwrap<Message>(it) }
    }
}
