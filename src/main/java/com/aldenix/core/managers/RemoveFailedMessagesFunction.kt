/*
 * Discards every message in a list concurrently through flatMapCompletable, which completes at
 * once on an empty list and fails on the first error.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.functions.Function

object RemoveFailedMessagesFunction : Function<List<Message>, CompletableSource> {
    override fun apply(list: List<Message>): CompletableSource {
        return Observable.fromIterable(list)
            .flatMapCompletable(RemoveFailedMessageFunction)
    }
}
