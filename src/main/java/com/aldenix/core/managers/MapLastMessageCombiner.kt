/*
 * Joins the latest timestamped stream event with the latest timestamped last-message event,
 * producing one stream event that holds the last message.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor

import io.reactivex.functions.BiFunction

internal object MapLastMessageCombiner :
    BiFunction<Pair<Monitor.Event<out StreamBase>, Long>, Pair<Monitor.Event<out CollectionMonitor.Record<String, Message>>, Long>, Monitor.Event<StreamBase>> {

    override fun apply(
        t1: Pair<Monitor.Event<out StreamBase>, Long>,
        t2: Pair<Monitor.Event<out CollectionMonitor.Record<String, Message>>, Long>
    ): Monitor.Event<StreamBase> {
        val event = t1.first.copy()

        // A message event with no value sets lastMessageObject to null, and a null stream value
        // skips the assignment.
        event.value?.lastMessageObject = t2.first.value?.value

        // The most recently emitted event decides the trace
        if (t2.second > t1.second) {
            // For example, stamps of 100 and 250 take the message event's trace, while equal
            // stamps keep the stream event's trace because the comparison is strict.
            event.trace = t2.first.trace
        }

        // The cast only narrows the out-projected type argument, so nothing is checked at runtime
        // because of erasure.
        @Suppress("UNCHECKED_CAST")
        return event as Monitor.Event<StreamBase>
    }
}
