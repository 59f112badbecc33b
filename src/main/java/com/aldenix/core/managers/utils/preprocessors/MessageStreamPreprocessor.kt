/*
 * Adds reply resolution, feed-admin labelling and sender-header flags on top of merge handling for
 * a message stream. update sets each message's replyMessage from the proxy. If the target is
 * missing, update records it in waitReply and fills in the quote on the waiting messages when the
 * target arrives. preEvent recomputes showTextFrom for the affected row and, after inserts or
 * changes, for the row after it, and postEvent then redraws those rows. A weak reference to the
 * latest proxy lets setFeedAdminUser trigger reloadAll when the admin user or its data change.
 */
package com.aldenix.core.managers.utils.preprocessors

import com.aldenix.core.helper.DateUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import java.lang.ref.WeakReference

open class MessageStreamPreprocessor(private val isFeed: Boolean, private val isComments: Boolean) :
    MessageMergePreprocessor() {

    /**
     * Maps the key of a message quoting a reply target that is not loaded yet to that target's id.
     */
    private val waitReply = mutableMapOf<String, String>()
    /**
     * Follows the most recent proxy seen in cleanup, update or remove; weak so it does not keep
     * the proxy alive.
     */
    private var weakProxy = WeakReference<CollectionMonitorProxy<String, Message>>(null)

    private var feedAdminUser: String? = null
    private var feedAdminUserData: UserUtils.UserChannelData? = null

    override fun cleanup(proxy: CollectionMonitorProxy<String, Message>) {
        super.cleanup(proxy)
        if (weakProxy.get() != proxy) {
            weakProxy = WeakReference(proxy)
        }
        waitReply.clear()
    }

    fun setFeedAdminUser(user: String?, data: UserUtils.UserChannelData?) {
        // Reloads only on a real change, compared by equality, so repeated calls with the same
        // values do nothing.
        if (feedAdminUser != user || feedAdminUserData != data) {
            feedAdminUserData = data
            feedAdminUser = user
            weakProxy.get()?.reloadAll()
        }
    }

    override fun update(
        proxy: CollectionMonitorProxy<String, Message>,
        value: CollectionMonitor.Record<String, Message>
    ) {
        // The merge step runs first, so isSender and merged children are already set when replies
        // are resolved.
        super.update(proxy, value)
        if (weakProxy.get() != proxy) {
            weakProxy = WeakReference(proxy)
        }
        val message = value.value ?: return

        val replyId = message.reply_id
        // An existing replyMessage is kept, so the quote is looked up only while it is unset.
        if (!replyId.isNullOrBlank() && message.replyMessage == null) {
            val replyItem = proxy.getItemById(replyId)
            if (replyItem != null) {
                message.replyMessage = replyItem.value
            } else {
                waitReply[value.key] = replyId
            }
        }

        // Collects every message waiting for this key as its reply target, e.g. waitReply {b -> a,
        // c -> a} yields b and c when a arrives; the keys come from a filtered copy, so waitReply
        // can change inside the loop.
        val waitKeys = waitReply.filterValues { it == value.key }.keys
        for (waitKey in waitKeys) {
            waitReply.remove(waitKey)
            val next = proxy.getItemById(waitKey)?.value
            if (next != null) {
                next.replyMessage = message
            }
            proxy.notifyItemChangedById(waitKey)
        }

        // With no admin user set, isFeedAdmin and the display fields are left untouched.
        if(feedAdminUser != null) {
            message.isFeedAdmin = message.fromID == feedAdminUser

            val userData = feedAdminUserData
            if (message.isFeedAdmin && userData != null) {
                message.displayName = userData.name
                message.displayThumb = userData.image
            }
        }

    }

    override fun remove(
        proxy: CollectionMonitorProxy<String, Message>,
        value: CollectionMonitor.Record<String, Message>
    ) {
        super.remove(proxy, value)
        if (weakProxy.get() != proxy) {
            weakProxy = WeakReference(proxy)
        }
        val message = value.value ?: return
        // Only a message with a reply id can have an entry in waitReply under its key.
        message.reply_id ?: return
        waitReply.remove(value.key)
    }

    override fun preEvent(
        proxy: CollectionMonitorProxy<String, Message>,
        event: CollectionMonitorProxy.Event
    ) {
        super.preEvent(proxy, event)
        // An insert or change at arg1 can alter the header of that row and of the next one, whose
        // predecessor has changed.
        if (event.type == CollectionMonitorProxy.Event.Type.INSERTED
            || event.type == CollectionMonitorProxy.Event.Type.CHANGED
        ) {
            updateForPos(proxy, event.arg1)
            updateForPos(proxy, event.arg1 + 1)
        } else if (event.type == CollectionMonitorProxy.Event.Type.REMOVED) {
            updateForPos(proxy, event.arg1)
        } else if (event.type == CollectionMonitorProxy.Event.Type.MOVED) {
            updateForPos(proxy, event.arg1)
        }
    }

    override fun postEvent(
        proxy: CollectionMonitorProxy<String, Message>,
        event: CollectionMonitorProxy.Event
    ) {
        super.postEvent(proxy, event)
        if (event.type == CollectionMonitorProxy.Event.Type.INSERTED
            || event.type == CollectionMonitorProxy.Event.Type.CHANGED
        ) {
            // Redraws the rows whose header may have changed; for a move that is its new position
            // in arg2.
            proxy.notifyItemChanged(event.arg1, false)
            // Guarded because the inserted or changed row may be the last one.
            if (event.arg1 + 1 < proxy.size) {
                proxy.notifyItemChanged(event.arg1 + 1, false)
            }
        } else if (event.type == CollectionMonitorProxy.Event.Type.REMOVED) {
            proxy.notifyItemChanged(event.arg1, false)
        } else if (event.type == CollectionMonitorProxy.Event.Type.MOVED) {
            proxy.notifyItemChanged(event.arg2, false)
        }
    }

    // Shows the sender header when the author or the day changes compared to the previous message
    private fun updateForPos(proxy: CollectionMonitorProxy<String, Message>, pos: Int) {
        // Out-of-range positions, such as arg1 + 1 past the last row, are ignored.
        if (pos < 0 || pos >= proxy.size) {
            return
        }
        val message = proxy.store[pos].value ?: return
        // Example: two messages in a row from the same sender on the same day hide the second
        // header, unless the earlier one is a status packet or, in comments, lacks a tweet_id.
        message.showTextFrom = if (pos > 0) {
            // If the previous record has no value, the method returns and the flag keeps its old
            // value.
            val prev = proxy.store[pos - 1].value ?: return
            // Dates that cannot be compared count as the same day, so the header then depends on
            // sender and type alone.
            val days = try {
                DateUtils.getDifferenceDays(prev.serverTimestampDate, message.serverTimestampDate)
            } catch (ex: Exception) {
                0L
            }
            (prev.fromID != message.fromID || prev.numType == PacketBase.TYPE_STATUS || days > 0)
                    || (isComments && (prev.tweet_id.isNullOrEmpty()))
        } else if (isFeed) {
            // The first row shows its header except in a feed's comments.
            !isComments
        } else {
            true
        }
    }
}
