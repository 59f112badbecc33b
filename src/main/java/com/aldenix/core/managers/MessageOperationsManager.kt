/*
 * Prepares messages for forwarding to another stream and hands them to SHMessageManager to send.
 * createForwardedMessage turns a copy of the source into a new message from the current user in
 * the target stream. fireMessageSend then sends it.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable
import java.util.Date
import java.util.UUID

/**
 * Builds and sends forwarded copies of messages.
 */
object MessageOperationsManager {

    @JvmStatic
    fun getInstance() = this

    /**
     * A copy of [msg] from [fromChannel] as the user's message in [toBase], dated [date]; a merged
     * part carries the new merge message's id as [mergeId]. The copy keeps its first origin.
     */
    fun createForwardedMessage(msg: Message, fromChannel: StreamBase, toBase: StreamBase, user: User,
                               userData: UserUtils.UserChannelData?, mergeId: String?, date: Date): Message {
        val forwarded = msg.copy()
        // A fresh id, no reply or tweet link and zeroed counts make the copy a new message, not a
        // duplicate of the source's state.
        forwarded.id = UUID.randomUUID().toString()
        forwarded.reply_id = ""
        forwarded.tweet_id = ""
        forwarded.mergeId = mergeId
        forwarded.commentsCount = 0
        forwarded.likesCount = 0
        forwarded.readsCount = 0
        forwarded.fromID = user.uid
        forwarded.displayName = userData?.name
        forwarded.displayThumb = userData?.image
        forwarded.streamId = toBase.id
        // A feed id is set only when the target is a Forum that has one and the user has one too;
        // otherwise it stays null.
        forwarded.feedID = if (toBase is Forum && !toBase.feedId.isNullOrBlank() && !user.feedId.isNullOrBlank()) user.feedId else null
        forwarded.edited = null
        forwarded.groupType = toBase.groupType
        forwarded.platform = "android"
        if (msg.forwardFrom.isNullOrBlank()) {
            forwarded.forwardFromType = fromChannel.groupType
            forwarded.forwardFromTweetId = msg.tweet_id
            forwarded.forwardFrom = fromChannel.id
            forwarded.forwardFromName = fromChannel.name
            // Without a channel image, the copy keeps whatever thumb the source carried.
            if (fromChannel.groupImage != null) {
                forwarded.forwardFromThumb = fromChannel.groupImage
            }
            // A merged part points at its merge message, with its own id as the sub-reference; a
            // plain message points at itself.
            if (msg.mergeId.isNullOrBlank()) {
                forwarded.forwardFromRefId = msg.id
                forwarded.forwardFromRefSubId = null
            } else {
                forwarded.forwardFromRefId = msg.mergeId
                forwarded.forwardFromRefSubId = msg.id
            }
        }
        // Server timestamp and cipher are cleared, and the timestamp comes from date in the
        // DateTimeHelper format.
        forwarded.serverTs = null
        forwarded.cipher = null
        forwarded.timestamp = DateTimeHelper.getTimeInUTC(date)
        return forwarded
    }

    fun fireMessageSend(msg: Message): Completable = SHMessageManager.sendMessage(msg)
}
