package com.aldenix.core.monitor

import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.disposables.Disposable

/**
 * Merge lot of [CollectionMonitor] at one
 *
 * @param <K> - identifier of collection
 * @param <RK> - key of record in collection
 * @param <T> - type of records in collection
 */
open class MergedCollectionMonitor<K, RK, T>(key: K) : CollectionMonitor<K, RK, T>(key) {
    /**
     * Sources keyed by their monitor key, so attaching a second monitor with the same key replaces
     * the first.
     */
    private val channelMonitors: MutableMap<K, Holder<K, RK, T>> = HashMap()
    override fun resumeStateEvent(): StateEvent {
        // A merged monitor reports WAITING on resume and becomes READY only when an attached
        // source emits READY.
        return StateEvent.WAITING
    }

    override fun release() {
        // The base release pauses first, then the sources are detached without emitting REMOVED
        // events.
        super.release()
        clear()
    }

    @Synchronized
    fun clear() {
        // Iterates over a snapshot because detach removes entries from the map being walked.
        channelMonitors.entries.toMutableList().forEach { detach(it.value.monitor) }
    }

    @Synchronized
    private fun pushAndTrack(key: K, e: Event<Record<RK, T>>) {
        val channel = channelMonitors[key]
        // Events from a key that is no longer attached are dropped here, since a late event can
        // still arrive on the scheduler after its subscription is disposed.
        channel?.tracker?.track(this, e)
    }

    class Holder<K, RK, T>(
        val monitor: CollectionMonitor<K, RK, T>,
        var disposable: Disposable?,
        var stateDisposable: Disposable?,
        val tracker: Tracker<K, RK, T> = SetTracker()
    )

    abstract class Tracker<K, RK, T> {
        /**
         * Базовый метод проверяет есть ли ключ в стабе записей
         *
         * @param key - ключ проверяемой записи
         * @return признак актуальности
         */
        abstract fun has(key: RK): Boolean

        /**
         * Метод обновит стаб записаей в зависимости от типа события
         *
         * @param merged - обработчик событий
         * @param e - событие
         */
        abstract fun track(merged: MergedCollectionMonitor<K, RK, T>, e: Event<Record<RK, T>>)
        protected open fun push(merged: MergedCollectionMonitor<K, RK, T>, e: Event<out Record<RK, T>>) {
            merged.push(e)
        }
    }

    /**
     * Базовая реализация трекера записей
     *
     * @param <K> - идентификатор канала
     * @param <RK> - идентификатор записи
     * @param <T> - тип записи
     */
    open class SetTracker<K, RK, T> : Tracker<K, RK, T>() {
        /**
         * Holds the record keys this source has reported, so detach can tell which stored records
         * came from it.
         */
        val set: MutableSet<RK> =
            LinkedHashSet()

        override fun track(merged: MergedCollectionMonitor<K, RK, T>, e: Event<Record<RK, T>>) {
            // Events without a value carry no key to track and are ignored.
            val value = e.value ?: return
            val key = value.key
            if (e.type == EventType.REMOVED) {
                // A REMOVED event is forwarded only when the key was tracked, so repeated or
                // unknown removals never reach subscribers.
                if (set.remove(key))
                    push(merged, e)
            } else {
                set.add(value.key)
                push(merged, e)
            }
        }

        /**
         * Базовый метод проверяет есть ли ключ в стабе записей
         *
         * @param key - ключ проверяемой записи
         * @return признак актуальности
         */
        override fun has(key: RK): Boolean {
            return set.contains(key)
        }
    }

    @Synchronized
    fun attach(mon: CollectionMonitor<K, RK, T>, tracker: Tracker<K, RK, T> = SetTracker()) {
        // Drops any previous holder for the same key and disposes its subscriptions before the new
        // ones are made.
        channelMonitors.remove(mon.key)?.apply {
            disposable?.dispose()
            stateDisposable?.dispose()
        }
        val holder = Holder(mon, null, null, tracker)
        channelMonitors[mon.key] = holder
        // Only READY is forwarded; NOT_READY and WAITING from a source do not change the merged
        // state.
        holder.stateDisposable = mon.stateEventSource
            .filter { it == StateEvent.READY }
            .observeOn(MonitorExecutor.scheduler)
            .subscribe { pushStateEvent(it) }
        holder.disposable = mon.eventSource
            .observeOn(MonitorExecutor.scheduler)
            .subscribe {
                // Each event is copied so that the trace added by this monitor's push goes on the
                // copy and not on the event the source shared with its other subscribers.
                pushAndTrack(mon.key, it.copy())
            }
    }

    @Synchronized
    fun detach(mon: CollectionMonitor<K, RK, T>, produceEvent: Boolean = false) {
        val holder = channelMonitors.remove(mon.key) ?: return
        holder.disposable?.dispose()
        holder.stateDisposable?.dispose()
        if (produceEvent) {
            // With produceEvent, every stored record whose key this source tracked is removed from
            // the merged view. The filtered list is taken before pushing because push changes the
            // stored records.
            getStored().filter { holder.tracker.has(it.key) }.toList().forEach {
                push(Event(EventType.REMOVED, it))
            }
        }
    }
}
