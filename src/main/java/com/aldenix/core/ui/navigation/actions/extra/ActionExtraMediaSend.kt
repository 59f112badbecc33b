/*
 * Passes a Message as media-send extras by wrapping it with Parceler. The key carries this
 * object's own prefix, so it differs from the media-edit key.
 */
package com.aldenix.core.ui.navigation.actions.extra

import android.os.Bundle
import android.os.Parcelable

import com.aldenix.core.model.Message

import kotlin.jvm.JvmStatic

import org.parceler.Parcels

object ActionExtraMediaSend {

    private const val KEY_MESSAGE = "ActionExtraMediaSend:KEY_MESSAGE"

    @JvmStatic
    fun make(message: Message): ActionExtraArgs {
        val args = Bundle().apply {
            putParcelable(KEY_MESSAGE, Parcels.wrap(message))
        }
        return ActionExtraArgs(args)
    }

    /**
     * Returns null when the bundle is null or holds no entry under KEY_MESSAGE.
     */
    @JvmStatic
    fun getMessage(extra: ActionExtraArgs): Message? {
        return extra.bundle?.getParcelable<Parcelable>(KEY_MESSAGE)?.let { Parcels.unwrap<Message>(it) }
    }

}
