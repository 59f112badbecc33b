/*
 * Turns a batch of message snapshots into stored messages and a list of (id, message, rejected)
 * triples in snapshot order, skipping snapshots that do not decode. Each message gets a sender
 * colour, hash and group type, and is linked to its reply from the DAO. Reply ids not found
 * locally are fetched from ref, stored and attached before the whole batch is written with
 * upsertMergeAll. The third value of each triple is the per-message flag that upsertMergeAll
 * returns.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.aldenix.core.db.dao.MessageDao
import com.aldenix.core.fpc.getHash
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.Callable

internal class SnapshotsCallable(private val monitor: SHMessageManager.MessagesMonitor,
                                            private val snapshots: List<DataSnapshot>,
                                            private val dao: MessageDao,
                                            private val ref: DatabaseReference)
    : Callable<ObservableSource<out List<Triple<String, Message, Boolean>>>> {
    override fun call(): ObservableSource<out List<Triple<String, Message, Boolean>>> {
        val missingIdList = mutableListOf<String>()
        val messageList = mutableListOf<Message>().apply {
            snapshots.forEach { snapshot ->
                val message = MessageUtils.decode(snapshot)
                message?.apply {
                    fromID?.let { fromID ->
                        colorIndex = monitor.assignColorIndex(fromID)
                    }
                    // A reply found locally lends its colorIndex to its sender in the monitor. A
                    // missing reply queues its id once for each message that points to it, so a
                    // shared missing reply is fetched more than once.
                    if (!reply_id.isNullOrEmpty()) {
                        replyMessage = dao.getMessageById(reply_id)
                        if (replyMessage == null) missingIdList += reply_id
                        else replyMessage?.fromID?.let { fromID ->
                            monitor.updateColorIndex(fromID, replyMessage!!.colorIndex)
                        }
                    }
                    message.hash0 = snapshot.getHash()
                    groupType = ChannelType.toCommonType(monitor.type)
                }
                message?.let { add(it) }
            }
        }
        return if (missingIdList.isEmpty()) {
            val run = dao.upsertMergeAll(messageList)
            // Indexes into messageList by position, which relies on upsertMergeAll returning one
            // flag per message in the same order.
            Observable.just(run.mapIndexed { it, rejected -> Triple(messageList[it].id, messageList[it], rejected) })
        } else {
            // Fetch the missing reply messages remotely before storing the batch
            Observable.merge(missingIdList.map { id ->
                RxFbUtils.observeSingleValueEvent(ref.child(id))
                        .observeOn(MonitorExecutor.getScheduler())
                        .flatMapObservable {
                            // Each fetched reply is prepared like a batch message (hash, group
                            // type, colour) and stored on its own. Undecodable snapshots and
                            // failed fetches yield nothing, so one missing reply does not fail the
                            // batch.
                            val message = MessageUtils.decode(it)
                            if (message != null) {
                                message.hash0 = it.getHash()
                                message.groupType = ChannelType.toCommonType(monitor.type)
                                message.fromID?.let { fromID ->
                                    message.colorIndex = monitor.assignColorIndex(fromID)
                                }
                                dao.upsertMerge(message)
                                Observable.just(message)
                            } else Observable.empty<Message>()
                        }
                        .onErrorResumeNext(Observable.empty())
            })
                    .toList()
                    .flatMapObservable { missingList ->
                        if (missingList.isNotEmpty()) {
                            // Example: if A replies to missing x and B replies to missing y, and
                            // only x comes back, A gets x here while B keeps a null replyMessage
                            // and is still stored.
                            val map = mutableMapOf<String?, Message>()
                            missingList.forEach {
                                map[it.id] = it
                            }
                            messageList.forEach {
                                if (!it.reply_id.isNullOrEmpty() && it.replyMessage == null) {
                                    it.replyMessage = map[it.reply_id]
                                }
                            }
                        }
                        val run = dao.upsertMergeAll(messageList)
                        Observable.just(run.mapIndexed { index, rejected ->
                            messageList[index].isRemote = rejected
                            Triple(messageList[index].id, messageList[index], rejected)
                        })
                    }
        }
    }
}
