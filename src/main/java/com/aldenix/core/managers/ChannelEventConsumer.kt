/*
 * Handles each stream event for one key. A removal first deletes the key's stored messages and
 * media bucket. Then, whatever the event type, the value is prepared and a rebuilt event goes to
 * the channel monitor while the monitor is still reachable.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dao.MessageDao
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.Monitor

import io.reactivex.functions.Consumer

import java.lang.ref.WeakReference

internal class ChannelEventConsumer(
    private val msgDao: MessageDao,
    private val key: String,
    private val wSelf: WeakReference<SHChannelManager.ChannelMonitor>
) : Consumer<Monitor.Event<out StreamBase>> {

    override fun accept(event: Monitor.Event<out StreamBase>) {
        if (event.type == Monitor.EventType.REMOVED) {
            msgDao.deleteMessages(key)
            // A failed media removal is only printed, so it does not stop the event from being
            // forwarded.
            SHMediaLibraryManager.removeMediasByBucket(key)
                .subscribe({}, { it.printStackTrace() })
        }
        event.value?.prepare()
        // If the monitor has been collected, the weak reference yields null and the event is
        // dropped silently.
        wSelf.get()?.push(Monitor.Event<StreamBase>(event.type, event.value?.copy(null), event.trace))
    }
}
