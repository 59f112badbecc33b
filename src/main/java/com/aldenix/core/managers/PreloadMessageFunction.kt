/*
 * Turns a database snapshot into a Completable that preloads the decoded message on the
 * MonitorExecutor scheduler. A parse exception is held instead of thrown. So the result is an
 * error Completable only when nothing decodes and parsing failed, and it simply completes when
 * nothing decodes without a failure.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

object PreloadMessageFunction : Function<DataSnapshot, CompletableSource> {
    override fun apply(snapshot: DataSnapshot): CompletableSource {
        var msg: Message? = null
        var ex: Exception? = null
        try {
            msg = snapshot.getValue(Message::class.java)
        } catch (e: Exception) {
            ex = e
        }
        val message = MessageUtils.decode(msg)

        return message?.let {
            Completable.fromAction(
                PreloadMessageAction(it))
                .subscribeOn(MonitorExecutor.getScheduler())
        } ?: let {
            ex?.let {
                Completable.error(it)
            } ?: let {
                Completable.complete()
            }
        }
    }
}
