/*
 * Merges many single-value monitors into one keyed collection, where each attached monitor's
 * values become records keyed by that monitor's key. Subscriptions to a child's events and READY
 * state are made only while this monitor is resumed. Pause drops the event subscriptions, and
 * resume re-runs attach for every holder to create them again. Events reaching pushAndTrack are
 * forwarded only if their child is still attached.
 */
package com.aldenix.core.monitor

import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.disposables.Disposable

/**
 * Обрабатывает множество мониторов одного типа
 */
open class MergedMonitor<K, T>(key: K) : CollectionMonitor<K, K, T>(key) {
    private val channelMonitors: MutableMap<K, Holder<K, T>> = HashMap()

    /**
     * Resuming reports WAITING rather than READY; READY arrives only when an attached child emits
     * it and pushStateEvent relays it.
     */
    override fun resumeStateEvent(): StateEvent {
        return StateEvent.WAITING
    }

    override fun release() {
        super.release()
        clear()
    }

    override fun pause() {
        super.pause()
        synchronized(this) {
            channelMonitors.entries.toMutableList().forEach {
                it.value.disposable?.dispose()
                it.value.disposable = null
            }
        }
    }

    override fun resume() {
        super.resume()
        // super.resume() must run first so that state is RESUMED when attach checks it, or no
        // subscriptions would be made. The entries are copied because attach removes and reinserts
        // each key in the map.
        synchronized(this) {
            channelMonitors.entries.toMutableList().forEach {
                attach(it.value.monitor)
            }
        }
    }

    @Synchronized
    fun clear() {
        channelMonitors.entries.toMutableList().forEach { detach(it.value.monitor) }
    }


    @Synchronized
    private fun pushAndTrack(key: K, e: Event<Record<K, T>>) {
        // Drops events that were queued on the scheduler before their child was detached.
        if (channelMonitors[key] != null)
            push(e)
    }

    class Holder<K, T>(
        val monitor: SingleMonitor<K, T>,
        var disposable: Disposable?,
        var stateDisposable: Disposable?
    )

    @Synchronized
    fun attach(mon: SingleMonitor<K, T>) {
        channelMonitors.remove(mon.key)?.apply {
            disposable?.dispose()
            stateDisposable?.dispose()
        }
        val holder = Holder(mon, null, null)
        channelMonitors[mon.key] = holder
        holder.apply {
            // When not resumed, the holder is stored with null subscriptions, which a later resume
            // fills in.
            if (state == State.RESUMED) {
                this.stateDisposable = mon.stateEventSource
                    .filter { it == StateEvent.READY }
                    .observeOn(MonitorExecutor.scheduler)
                    .subscribe { pushStateEvent(it) }
                this.disposable = mon.eventSource
                    .observeOn(MonitorExecutor.scheduler)
                    .subscribe {
                        pushAndTrack(mon.key, Event(it.type, Record(mon.key, it.value)))
                    }
            }
        }
    }

    @Synchronized
    fun detach(mon: SingleMonitor<K, T>, produceEvent: Boolean = false) {
        val holder = channelMonitors.remove(mon.key) ?: return
        holder.disposable?.dispose()
        holder.stateDisposable?.dispose()
        val stored = getStoredById(mon.key)?.value
        if (produceEvent && stored != null) {
            push(Event(EventType.REMOVED, Record(mon.key, stored)))
        }
    }
}
