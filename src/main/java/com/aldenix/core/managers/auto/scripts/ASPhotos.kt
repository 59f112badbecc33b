/*
 * Posts photos picked at random from a fixed set of sample image URLs in the project's Firebase
 * storage bucket. The photos go out either as one merged message or as one message per photo. The
 * URL prefix is built from FirebaseApp's project id when the companion is first loaded, so
 * Firebase has to be initialized before that. updateArgs sets count and merge, and prepare reads
 * them.
 */
package com.aldenix.core.managers.auto.scripts

import android.net.Uri
import com.google.firebase.FirebaseApp
import com.aldenix.core.config.Limits
import com.aldenix.core.managers.auto.AutoScript
import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable
import io.reactivex.Single

class ASPhotos : AutoScriptMessages() {

    companion object {
        private val prefix =
            "https://storage.googleapis.com" +
                    "/${FirebaseApp.getInstance().options.projectId}" +
                    ".appspot.com/test"

        /**
         * The range 0..20 is inclusive, so there are 21 URLs, and 21 is the default count.
         */
        private val photoList =
            (0..20).map { "${prefix}/photos/sample${it}.jpg" }

        private const val MAX_COUNT = 100
    }

    var count = photoList.size

    var merge: Boolean = false

    override fun updateArgs() {
        super.updateArgs()
        count = ((args["count"] ?: photoList.size) as? Int ?: photoList.size)
            .coerceIn(1, MAX_COUNT)
        // merge is on only when the arg is a Boolean true.
        merge = (args["merge"] as? Boolean ?: false)
    }


    override fun prepare(chat: StreamBase, comment: String?): Completable {
        val chatType = ChannelUtils.channelType(chat)
            ?: return Completable.error(Error())

        // count again because of the merge max
        val tCount = if (merge) count.coerceAtMost(10) else count
        // Each caption is clamped into 0..the caption limit for this chat's type.
        val tCaptions = captions.map { caption ->
            caption.coerceIn(0, Limits.getCaptionLimitForType(chatType)) }
        // The flow below reads these locals, so its values stay as they were when prepare was
        // called.
        val tMerge = merge

        return Single.fromCallable {
            // Photos are picked when the flow is subscribed, not when prepare is called.
            AutoScript.takeRandom(photoList, tCount).mapNotNull {
                // An entry whose parse throws is dropped instead of failing the whole run.
                try { Uri.parse(it) }
                catch (e: java.lang.Exception) {
                    // drop invalid
                    null
                }
            }
        }.flatMapCompletable { uris ->

            if (tMerge) prepareMessage(chat, comment).run {
                caption = genText(tCaptions)
                // All URIs go into one message, and the messages it returns are stored.
                SHMessageManager.sendMergeMessageUri(this@run, uris)
                    .doOnSuccess { merges -> putMessages(merges) }
                    .ignoreElement() }
            else
                Completable.concat(uris.map { uri ->
                    Single.fromCallable {
                        // Each photo's message is built at subscription with its own caption, sent
                        // in order, and stored after its send completes.
                        prepareMessage(chat, comment).apply {
                            this.caption = genText(tCaptions) } }
                        .flatMapCompletable { msg ->
                            SHMessageManager.sendMediaMessage(msg, uri)
                                .doOnComplete { putMessage(msg) } }
                })
        }
    }
}
