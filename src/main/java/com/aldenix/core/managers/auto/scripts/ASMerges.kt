/*
 * Builds a run of merged-media posts in a chat by running a child script once per round: ASPhotos
 * in merge mode when upload is set, otherwise ASMedias with a split between videos and photos.
 * Each child gets this script's captions, forward type, reply and user. updateArgs reads count,
 * size and upload from args before prepare uses them. prepare chains the children one after
 * another, and as each child finishes, its messages are added to this script's messages.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable
import kotlin.random.Random

class ASMerges : AutoScriptMessages() {

    companion object {
        private const val DEFAULT_COUNT = 5
        private const val MAX_COUNT = 100
        private const val DEFAULT_MERGES = 3
        private const val MAX_MERGES = 10
    }

    var upload = false

    var count = DEFAULT_COUNT

    var merges = DEFAULT_MERGES

    override fun updateArgs() {
        super.updateArgs()

        // A missing or non-Int value falls back to 5, then is clamped to 1..100, so 250 becomes
        // 100.
        count = ((args["count"] ?: DEFAULT_COUNT) as? Int ?: DEFAULT_COUNT)
            .coerceIn(1, MAX_COUNT)

        // The number of items per merge comes from the "size" key, clamped to 2..10.
        merges = ((args["size"] ?: DEFAULT_MERGES) as? Int ?: DEFAULT_MERGES)
            .coerceIn(2, MAX_MERGES)

        // Only the key's presence counts, so any value, even false, turns upload on.
        upload = args.containsKey("upload")
    }

    override fun prepare(chat: StreamBase, comment: String?): Completable {
        // Without a user, the script errors before any child is built.
        val user = this.user
            ?: return Completable.error(Error())

        val completables = mutableListOf<Completable>()

        for (i in 0 until count) {
            val script = if (upload) ASPhotos().apply {
                this.captions = this@ASMerges.captions
                this.count = merges
                this.merge = true
                this.forwardFromType = this@ASMerges.forwardFromType
                this.reply = this@ASMerges.reply
                this.user = user
            } else ASMedias().apply {
                this.captions = this@ASMerges.captions
                // At the minimum size of 2, the split is fixed at one video and one photo.
                if (merges <= 2) {
                    this.videoCount = 1
                    this.photoCount = 1
                } else {
                    // nextInt excludes its upper bound, so both kinds get at least one item; with
                    // merges 5, videos are 1..4 and photos 4..1.
                    this.videoCount = Random.nextInt(1, merges)
                    this.photoCount = merges - videoCount
                }
                this.audioCount = 0
                this.merge = true
                this.forwardFromType = this@ASMerges.forwardFromType
                this.reply = this@ASMerges.reply
                this.user = user
            }

            completables.add(
                script.prepare(chat, comment)
                    .doOnComplete { putMessages(script.messages) })
        }

        // concat starts each child only after the one before it completes, and an error stops the
        // rest.
        return Completable.concat(completables)
    }
}
