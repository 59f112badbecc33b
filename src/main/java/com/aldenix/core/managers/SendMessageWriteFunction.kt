/*
 * Writes a message to a Firebase database reference: it marks the platform, builds a hashtag map
 * from the text or the caption, and sets an encoded copy at the reference, completing when the
 * write does.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DatabaseReference
import com.aldenix.core.helper.tagging.TaggingAux
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal class SendMessageWriteFunction(private val msg: Message,    // new message
                                            private val ref: DatabaseReference)
     : Function<Message, CompletableSource> {
    override fun apply(it: Message): CompletableSource {
        // Fields are set before the write so the encoded message carries them; each hashtag found
        // becomes a key mapped to "+", so tags a and b give {a=+, b=+}.
        msg.platform = "android"
        // add map for gets all hashtags from message
        msg.hashTagsMap =
                when (msg.numType) {
                    // text message: tags from content
                    PacketBase.TYPE_TEXT -> TaggingAux.getHashTags(msg.content).associateBy({ it }, { "+" })
                    // other messages: tags from caption
                    else -> TaggingAux.getHashTags(msg.caption).associateBy({ it }, { "+" })
                }
        return RxFbUtils.setValue(ref, MessageUtils.encode(msg.copy()))
    }
}
