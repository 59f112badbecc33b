package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.model.User
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamBase

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.functions.Function

import java.util.Date
import java.util.UUID

/**
 * Builds a forwarded copy of msg for toBase, where parent is the stream the message is forwarded
 * from, then forwards any merged parts after it.
 */
internal class ForwardMessageFunction(private val msg: Message,
                                     private val mergeInfo: SHOperationManager.MergeInfo?,
                                     private val user: User,
                                     private val userData: UserUtils.UserChannelData,
                                     private val toBase: StreamBase) : Function<StreamBase, CompletableSource> {

    override fun apply(parent: StreamBase): CompletableSource {
        val forwarded = msg.copy()
        // A fresh id keeps the copy from overwriting the source message; merged parts point back
        // to it through mergeId.
        forwarded.id = UUID.randomUUID().toString()
        forwarded.reply_id = ""
        forwarded.tweet_id = ""
        forwarded.mergeId = mergeInfo?.mergeId
        forwarded.commentsCount = 0
        forwarded.likesCount = 0
        forwarded.readsCount = 0
        forwarded.fromID = user.uid
        forwarded.displayName = userData.name
        forwarded.displayThumb = userData.image
        forwarded.streamId = toBase.id
        // The feed id is set only when forwarding into a Forum and both the forum and the user
        // have a non-blank feed id; otherwise null.
        forwarded.feedID = if(toBase is Forum && !toBase.feedId.isNullOrBlank() && !user.feedId.isNullOrBlank()) user.feedId else null
        forwarded.edited = null
        forwarded.groupType = toBase.groupType
        forwarded.platform = "android"
        // Already-forwarded messages keep their first origin, so forwarding again never points at
        // the intermediate stream.
        if (msg.forwardFrom.isNullOrBlank()) {
            forwarded.forwardFromType = parent.groupType
            forwarded.forwardFromTweetId = msg.tweet_id
            forwarded.forwardFrom = parent.id
            forwarded.forwardFromName = parent.name
            if (parent.groupImage != null) {
                forwarded.forwardFromThumb = parent.groupImage
            }
            // For a merged part the reference names the merge owner, with the part's own id as the
            // sub-id.
            if (msg.mergeId.isNullOrBlank()) {
                forwarded.forwardFromRefId = msg.id
                forwarded.forwardFromRefSubId = null
            } else {
                forwarded.forwardFromRefId = msg.mergeId
                forwarded.forwardFromRefSubId = msg.id
            }
        }
        forwarded.serverTs = null
        forwarded.cipher = null
        // Merged parts get mergeInfo's date; example: base 1000 ms gives parts 1001, 1002 and so
        // on.
        val mergeDate = mergeInfo?.date ?: Date()
        forwarded.timestamp = DateTimeHelper.getTimeInUTC(mergeDate)
        // Messages of type 5 carry merged parts; each part is forwarded after the message
        // itself, with a slightly later date so the original order is kept.
        return (if (msg.numType == PacketBase.TYPE_MERGE)
            MessageDataAccess.getMessageDao().getMerges(msg.id) else
            Single.just(emptyList()))
                .map(ForwardMessageMergesFilter)
                .flatMapCompletable { Completable.concat(it.mapIndexed { index, remote ->
                    SHOperationManager.forwardMessage(remote, toBase, parent,
                            SHOperationManager.MergeInfo(forwarded.id,
                                    Date(mergeDate.time + index + 1))) }) }
                .let { SHMessageManager.sendMessage(forwarded).andThen(it) }
    }

}
