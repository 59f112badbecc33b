/*
 * Ignores the incoming Int except as a trigger and chooses the event source to switch to for one
 * id.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.Monitor

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class LastMessageMapper(private val id: String, private val event: Observable<out Monitor.Event<out StreamBase>>) :
    Function<Int, ObservableSource<out Monitor.Event<out StreamBase>>> {

    override fun apply(it: Int): ObservableSource<out Monitor.Event<out StreamBase>> {
        val monitor = SHMessageManager.findMonitorForMessages(id, null)
        return if (monitor != null) {
            // Both sides are timestamped so the combiner can tell which one emitted last.
            // combineLatest emits nothing until each side has emitted at least once.
            Observable.combineLatest(
                SHChannelManager.ChannelMonitor.mapTime(event),
                SHChannelManager.ChannelMonitor.mapTime(monitor.lastMessageEventSource),
                MapLastMessageCombiner
            )
        } else {
            // When no message monitor exists for the id, the original events pass through without
            // a last message attached.
            event
        }
    }
}
