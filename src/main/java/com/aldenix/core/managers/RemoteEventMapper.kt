/*
 * Resolves the message that a monitor event replies to before passing the event on. Removals,
 * events without a value and messages without a reply id pass through unchanged. Otherwise the
 * reply is read from the DAO. When it is not stored locally, the event is emitted at once and then
 * again after the reply has been fetched from the realtime database, stored and attached. The
 * message is changed in place, so both emissions share the same object.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dao.MessageDao
import com.aldenix.core.fpc.getHash
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class RemoteEventMapper(private val monitor: SHMessageManager.MessageMonitor,
                                 private val dao: MessageDao)
    : Function<Monitor.Event<out Message>, ObservableSource<out Monitor.Event<out Message>>> {
    override fun apply(event: Monitor.Event<out Message>): ObservableSource<out Monitor.Event<out Message>> {
        val value = event.value
        return if (event.type == Monitor.EventType.REMOVED || value == null) {
            Observable.just(event)
        } else when {
            value.reply_id.isNullOrBlank() ->
                Observable.just(event)

            else -> {
                val dao = dao
                value.replyMessage = dao.getMessageById(value.reply_id)
                if (value.replyMessage == null) {
                    // The path is the channel type's root, then channelId, then reply_id. concat
                    // emits the event before the fetch starts, so listeners see it first with
                    // replyMessage null and once more after the reply arrives.
                    SHMessageManager
                            .referenceForType(monitor.type)
                            .child(monitor.channelId)
                            .child(value.reply_id).let { reference ->
                                Observable.concat(
                                        Observable.just(event),
                                        RxFbUtils.observeSingleValueEvent(reference)
                                                .observeOn(MonitorExecutor.getScheduler())
                                                .doOnSuccess {
                                                    (MessageUtils.decode(it) ?: dao.getMessageById(value.reply_id))?.let { message ->
                                                        value.replyMessage = message
                                                        // The hash comes from the reply's snapshot and is
                                                        // set on the reply message.
                                                        message.hash0 = it.getHash()
                                                        // Falls back to the DAO copy when the snapshot does
                                                        // not decode, and the reply is written back with its
                                                        // snapshot hash.
                                                        dao.upsertMerge(message)
                                                    }
                                                }
                                                .flatMapObservable { Observable.just(event) }
                                )
                            }
                } else Observable.just(event)
            }
        }
    }
}
