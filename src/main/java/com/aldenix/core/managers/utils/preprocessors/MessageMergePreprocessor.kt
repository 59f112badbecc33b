package com.aldenix.core.managers.utils.preprocessors

import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.utils.comparators.MessageComparator
import com.aldenix.core.managers.utils.comparators.MessageLocalComparator
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import java.util.Collections

open class MessageMergePreprocessor : CollectionMonitorProxy.Preprocessor<String, Message>() {
    /**
     * Maps a parent id that is not yet in the proxy to the keys of children waiting to be attached
     * to it.
     */
    private val waitMerge = mutableMapOf<String, MutableSet<String>>()
    private var isSenderEnabled = true

    override fun cleanup(proxy: CollectionMonitorProxy<String, Message>) {
        waitMerge.clear()
    }

    fun setSenderEnabled(isEnabled: Boolean){
        isSenderEnabled = isEnabled
    }

    private fun updateMerge(parent: Message, child: Message) {
        val index = parent.mergedMessages.indexOfFirst {
            it.id == child.id
        }
        if(index >= 0) {
            parent.mergedMessages[index] = child
        } else {
            parent.mergedMessages.add(child)
        }
    }

    override fun update(
        proxy: CollectionMonitorProxy<String, Message>,
        value: CollectionMonitor.Record<String, Message>
    ) {
        val message = value.value ?: return
        val currentUid = SHUserManager.getCurrentUid()
        message.isSender = isSenderEnabled && message.fromID == currentUid
        message.replyMessage?.isSender = isSenderEnabled && message.replyMessage?.fromID == currentUid
        // Only messages that have merged children look up their previous copy, so the new copy
        // keeps the children gathered so far.
        val prevItem = if (message.mergeCount > 0) proxy.getItemById(value.key) else null
        val prevMessage = prevItem?.value
        if (prevMessage != null) {
            // Once upload finishes the children are resorted with the server-time comparator
            // instead of the local one.
            if(!message.isUploading() && prevMessage.isUploading()){
                Collections.sort(prevMessage.mergedMessages, MessageComparator(MessageComparator.Type.ASC))
            }
            message.mergedMessages = prevMessage.mergedMessages
        }
        val mergeId = message.mergeId
        // A child whose parent is not loaded yet is parked in waitMerge and attached when the
        // parent arrives.
        if (mergeId != null && !mergeId.isNullOrBlank()) {
            val item = proxy.getItemById(mergeId)
            val parent = item?.value
            if (parent != null) {
                updateMerge(parent, message)
                if (parent.isUploading) {
                    Collections.sort(
                        parent.mergedMessages,
                        MessageLocalComparator(MessageLocalComparator.Type.ASC)
                    )
                } else {
                    Collections.sort(
                        parent.mergedMessages,
                        MessageComparator(MessageComparator.Type.ASC)
                    )
                }
                // The parent row must be redrawn because its merged list changed in place.
                proxy.notifyItemChangedById(mergeId)
            } else {
                val waitSet = waitMerge[mergeId]
                if (waitSet == null) {
                    waitMerge[mergeId] = mutableSetOf(value.key)
                } else {
                    waitSet += value.key
                }
            }
        }

        // This record may itself be a parent that children were waiting for; its entry is consumed
        // so they attach only once.
        val afterList = waitMerge.remove(value.key)
        afterList?.forEach { hash ->
            val child = proxy.getItemById(hash)?.value
            if (child != null) {
                updateMerge(message, child)
            }
            if (message.isUploading) {
                Collections.sort(message.mergedMessages, MessageLocalComparator(MessageLocalComparator.Type.ASC))
            } else {
                Collections.sort(message.mergedMessages, MessageComparator(MessageComparator.Type.ASC))
            }
        }
    }

    override fun remove(
        proxy: CollectionMonitorProxy<String, Message>,
        value: CollectionMonitor.Record<String, Message>
    ) {
        // Drops any children still waiting on this key, since the parent will never arrive now.
        waitMerge.remove(value.key)
        val message = value.value ?: return
        val mergeId = message.mergeId
        if (mergeId != null && !mergeId.isNullOrBlank()) {
            val parent = proxy.getItemById(mergeId)?.value ?: return

            val index = parent.mergedMessages.indexOfFirst {
                it.id == message.id
            }
            if (index >= 0) {
                parent.mergedMessages.removeAt(index)
                proxy.notifyItemChangedById(mergeId)
            }
        }
    }
}
