/*
 * Describes navigation to the forward screen, carrying any mix of a source chat, a message, a text
 * or caption, and a list of media items. Each secondary constructor fills one use case and leaves
 * the rest null. getArguments writes the fields into a fresh Bundle under fixed keys, and the
 * companion getters return null for anything not written.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.NavigationAction

import org.parceler.Parcels

class ActionToForward(
    val chat: StreamBase?,
    val message: Message?,
    val text: String?,
    val medias: List<MediaUtils.MediaData>?) : NavigationAction() {

    constructor(message: Message): this(null, message, null, null)
    /**
     * The caption is stored in the text field, so the receiver reads it back with getText.
     */
    constructor(medias: List<MediaUtils.MediaData>, caption: String?): this(null, null, caption, medias)
    constructor(text: String): this(null, null, text, null)
    constructor(chat: StreamBase, message: Message): this(chat, message, null, null)

    override fun getArguments(): Bundle {
        return Bundle().apply {
            // The message key is written on every call, even when message is null, unlike the
            // other fields, which are skipped when null.
            putParcelable(KEY_MESSAGE, Parcels.wrap(message))
            chat?.let {
                ChannelUtils.pack(it, this)
            }
            medias?.let {
                // The list is copied into an ArrayList because putParcelableArrayList only accepts
                // that type.
                putParcelableArrayList(KEY_MEDIAS, ArrayList(it))
            }
            text?.let {
                putString(KEY_TEXT, it)
            }
        }
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_forwardFragment
    }

    companion object {

        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_MEDIAS = "KEY_MEDIAS"
        private const val KEY_TEXT = "KEY_TEXT"

        @JvmStatic
        fun getMessage(b: Bundle?) = b?.getParcelable<Parcelable>(KEY_MESSAGE)?.let { Parcels.unwrap<Message>(it) }

        @JvmStatic
        fun getText(b: Bundle?) = b?.getString(KEY_TEXT)

        @JvmStatic
        fun getMedias(b: Bundle?) = b?.getParcelableArrayList<MediaUtils.MediaData>(KEY_MEDIAS)
    }

}
