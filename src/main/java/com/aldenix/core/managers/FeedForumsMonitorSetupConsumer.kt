/*
 * Re-emits the monitor's stored record for an id as an UPDATED event that carries a copy of its
 * value.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

internal class FeedForumsMonitorSetupConsumer(
    private val wSelf: WeakReference<SHChannelManager.FeedForumsMonitor>
): Consumer<String> {

    override fun accept(id: String) {
        // The monitor is held weakly, so if it has been collected, nothing is pushed.
        wSelf.get()?.getStoredById(id)?.let {
            wSelf.get()?.push(Monitor.Event(
                Monitor.EventType.UPDATED,
                CollectionMonitor.Record(it.key, (it.value as StreamBase?)?.copy(null), it.ts)))
        }
    }
}
