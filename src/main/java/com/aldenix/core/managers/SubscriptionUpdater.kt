/*
 * Pairs an event with a string, which is ignored. Unless the event has no value or is a removal,
 * it updates the subscription for the event's stream. The event is then returned unchanged.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.Monitor

import io.reactivex.functions.BiFunction

internal object SubscriptionUpdater : BiFunction<Monitor.Event<out StreamBase>, String, Monitor.Event<StreamBase>> {
    override fun apply(t1: Monitor.Event<out StreamBase>, t2: String): Monitor.Event<StreamBase> {
        val value = t1.value
        if (value != null && t1.type != Monitor.EventType.REMOVED) {
            SHChannelManager.ChannelMonitor.updateSubscription(value)
        }
        @Suppress("UNCHECKED_CAST")
        return t1 as Monitor.Event<StreamBase>
    }
}
