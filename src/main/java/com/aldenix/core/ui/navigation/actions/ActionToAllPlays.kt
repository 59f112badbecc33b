/*
 * Navigation action to the screen listing who played a message. The message is optional and is
 * stored only when present, so getMessage on the receiving side can return null.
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

class ActionToAllPlays(chat: StreamBase, val message: Message?): BaseStreamAction(chat) {
    @IdRes
    override fun getAction(): Int = R.id.action_to_allUsersPlaysFragment

    override fun getArguments(): Bundle? = super.getArguments()?.apply {
        // A null message leaves the key absent instead of writing a wrapped null. A null base
        // bundle also drops the message.
        message?.let {
            putParcelable(KEY_MESSAGE, Parcels.wrap(this@ActionToAllPlays.message))
        }
    }

    companion object {
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        @JvmStatic
        fun getMessage(b: Bundle?): Message? = b?.getParcelable<Parcelable>(KEY_MESSAGE).let { Parcels.unwrap<Message>(it) }
    }
}
