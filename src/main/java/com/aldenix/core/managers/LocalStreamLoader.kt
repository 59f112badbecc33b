/*
 * Turns a key into an event by fetching its stream as a plain StreamBase. A found stream becomes
 * an UPDATED event. A missing one becomes a REMOVED event with a null value.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.Monitor

import io.reactivex.functions.Function

import java.lang.ref.WeakReference

internal class LocalStreamLoader(private val wSelf: WeakReference<SHChannelManager.ChannelMonitor>) :
    Function<String, Monitor.Event<out StreamBase>> {

    override fun apply(it: String): Monitor.Event<StreamBase> {
        val arg: StreamBase? = SHChannelManager.ChannelMonitor.fetchStream<StreamBase>(it)

        // Stores hash0, or null on a miss, as lastHash, but only while the monitor is still
        // reachable.
        wSelf.get()?.lastHash = arg?.hash0

        return if (arg != null)
            Monitor.Event(Monitor.EventType.UPDATED, arg)
        else
            Monitor.Event(Monitor.EventType.REMOVED, null)
    }
}
