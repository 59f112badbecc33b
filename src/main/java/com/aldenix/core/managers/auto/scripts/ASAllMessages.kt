/*
 * Sends one sample of each message kind into a chat: a text, a link, a photo, a video, an audio
 * item and a merged media group. prepare builds six child scripts, each with a count of one and
 * this script's forwarding, reply and user settings. It runs them one after another and copies
 * each child's recorded messages into this script as soon as that child completes. The per-kind
 * caption lists are read only inside prepare, so they must be set before it is called.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.model.base.StreamBase

import io.reactivex.Completable

class ASAllMessages : AutoScriptMessages() {
    companion object {
        private const val DEFAULT_CAPTION = 0
    }

    /**
     * Per-kind caption lists for the child scripts; when one is null, that child uses the
     * inherited captions list instead.
     */
    var textCaptions: List<Int>? = null
    var linkCaptions: List<Int>? = null
    var photoCaptions: List<Int>? = null
    var videoCaptions: List<Int>? = null
    var audioCaptions: List<Int>? = null
    var mergeCaptions: List<Int>? = null

    override fun prepare(chat: StreamBase, comment: String?): Completable {
        // No child can be configured without a user, so the whole run fails at once with an error
        // and nothing is sent.
        val user = user ?: return Completable.error(Error())

        val textScript = ASTexts().also{
            it.captions = textCaptions ?: captions
            it.count = 1
            it.forwardFromType = forwardFromType
            it.reply = reply
            it.user = user
        }

        // false selects the general link list rather than the social one.
        val linkScript = ASLinks(false).also{
            it.captions = linkCaptions ?: captions
            it.count = 1
            it.forwardFromType = forwardFromType
            it.reply = reply
            it.user = user
        }

        val mediaScript1 = ASMedias().also {
            it.captions = photoCaptions ?: captions
            it.photoCount = 1
            it.videoCount = 0
            it.audioCount = 0
            it.merge = false
            it.forwardFromType = forwardFromType
            it.reply = reply
            it.user = user
        }

        val mediaScript2 = ASMedias().also{
            it.captions = videoCaptions ?: captions
            it.photoCount = 0
            it.videoCount = 1
            it.audioCount = 0
            it.merge = false
            it.forwardFromType = forwardFromType
            it.reply = reply
            it.user = user
        }

        val mediaScript3 = ASMedias().also{
            it.captions = audioCaptions ?: captions
            it.photoCount = 0
            it.videoCount = 0
            it.audioCount = 1
            it.merge = false
            it.forwardFromType = forwardFromType
            it.reply = reply
            it.user = user
        }

        // This is the only child with merge set, and it combines one video and two photos.
        val mediaScript4 = ASMedias().also{
            it.captions = mergeCaptions ?: captions
            it.videoCount = 1
            it.photoCount = 2
            it.audioCount = 0
            it.merge = true
            it.forwardFromType = forwardFromType
            it.reply = reply
            it.user = user
        }

        // concat subscribes to each child only after the previous one completes, so messages go
        // out in the listed order and a failure skips the remaining children.
        return Completable.concat(listOf(textScript, linkScript, mediaScript1, mediaScript2, mediaScript3, mediaScript4)
                .map {
                    it.prepare(chat, comment)
                        .doOnComplete { this.putMessages(it.messages) }
                    }
        )
    }
}
