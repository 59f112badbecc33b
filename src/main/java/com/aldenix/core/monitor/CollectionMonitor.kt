/*
 * Keeps a keyed map of timestamped records for a monitor and merges incoming add, update and
 * remove events into it before re-emitting them. push runs each event through storeEvent, which
 * updates the map under the instance lock and calls the onStore hooks for subclasses. When a
 * depend manager is set, setupDependManager subscribes to its update stream so processUpdate can
 * re-run the manager on a stored record and emit UPDATED. Readers can receive the current records
 * replayed as tagged events ahead of live ones, or a fresh snapshot list after every event. cache
 * and restore carry the record list across instances.
 */
package com.aldenix.core.monitor

import android.os.SystemClock
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

open class CollectionMonitor<K, RK, T>(key: K) : Monitor<K, CollectionMonitor.Record<RK, T>>(key) {
    protected var dependManager: Monitor.DependManager<RK, Record<RK, T>>? = null
    protected val store = hashMapOf<RK, Record<RK, T>>()

    private val event = PublishSubject.create<Monitor.Event<Record<RK, T>>>().toSerialized()

    override fun push(e: Monitor.Event<out Record<RK, T>>) {
        // The event is emitted only when it passes the trace check and storeEvent accepts it, so a
        // stale update never reaches subscribers.
        if (e.trace(uuid) && storeEvent(e)) {
            @Suppress("UNCHECKED_CAST")
            subject.onNext(e as Monitor.Event<Record<RK, T>>)
        }
    }

    @Synchronized
    protected fun processUpdate(updateKey: RK, cause: Trace?) {
        // Nothing happens if the key is not stored or the manager returns null.
        store[updateKey]?.let { rec ->
            dependManager?.process(rec, false)?.let {
                store[rec.key] = it
                onStoreReplace(rec, it, cause)
                // This goes through the base push, not the override above, so storeEvent does not
                // run a second time for a record already written here.
                super.push(Monitor.Event(Monitor.EventType.UPDATED, it, cause))
            }
        }
    }

    @Synchronized
    private fun storeEvent(e: Monitor.Event<out Record<RK, T>>): Boolean {
        // An event with no value passes through without touching the store.
        val rec = e.value ?: return true
        val trace = e.trace

        if (e.type === Monitor.EventType.REMOVED) {
            dependManager?.remove(rec)
            // Removing a key that is not stored still lets the event through, but onStoreRemoved
            // is not called.
            if (store.remove(rec.key) != null) {
                onStoreRemoved(rec, trace)
            }
        } else {
            dependManager?.process(rec, true)
            // Timestamps decide the winner. A stored ts of 200 against an incoming 150 keeps the
            // stored record and drops the event. Equal timestamps let the incoming record replace
            // it.
            val old = store.remove(rec.key)
            if (old == null) {
                store[rec.key] = rec
                onStoreAdded(rec, trace)
            } else if (old.ts > rec.ts) {
                // The stored record is newer than the incoming one, keep it
                store[rec.key] = old
                return false
            } else {
                store[rec.key] = rec
                onStoreReplace(old, rec, trace)
            }
        }

        return true
    }

    open fun onStoreReplace(
        prev: Record<RK, T>,
        record: Record<RK, T>,
        trace: Monitor.Trace?
    ) {
        // By default a replacement is reported as a removal followed by an add, both flagged with
        // replace = true.
        onStoreRemoved(prev, trace,true)
        onStoreAdded(record, trace, true)
    }

    open fun onStoreAdded(
        value: Record<RK, T>,
        trace: Monitor.Trace?,
        replace: Boolean = false
    ) {
    }

    open fun onStoreRemoved(
        value: Record<RK, T>,
        trace: Monitor.Trace?,
        replace: Boolean = false
    ) {
    }

    @Synchronized
    fun getStoredById(id: RK): Record<RK, T>? {
        return store[id]
    }

    @Synchronized
    fun getStored(): List<Record<RK, T>> {
        // Returns a new list, so callers can iterate it outside the lock.
        return store.entries.map { it.value }.toList()
    }

    @Synchronized
    fun hasStored(): Boolean {
        return !store.isEmpty()
    }

    @Synchronized
    fun <RET> getStoredMap(func: (Set<Map.Entry<RK, Record<RK, T>>>) -> RET): RET {
        // func runs while the lock is held and receives the live entry set, so it should build its
        // result before returning.
        return func(store.entries)
    }

    @Synchronized
    protected fun setStored(stored: List<Record<RK, T>>) {
        // Existing keys are overwritten without a timestamp check and without onStoreRemoved.
        stored.forEach {
            store[it.key] = it
            onStoreAdded(it, Trace(uuid))
        }
    }

    override fun getLastValue(): Any? {
        return getStored()
    }

    override val subject: Subject<Event<Record<RK, T>>>
        get() = event

    /**
     * On subscription the current store is replayed as UPDATED events ahead of live ones. With
     * three records the tags are 4020, 4020 and 4021. An empty store replays nothing.
     */
    override val eventSource: Observable<Monitor.Event<Record<RK, T>>>
        get() = event
            .startWith(
                Observable.fromCallable({ getStored() })
                    .concatMap {
                        val list = it.map {
                            Event(Monitor.EventType.UPDATED, it).apply {
                                tag = TAG_STORED
                            }
                        }.apply { lastOrNull()?.tag = TAG_STORED_LAST }
                        if (list.isEmpty()) {
                            Observable.empty<Monitor.Event<Record<RK, T>>>()
                        } else {
                            Observable.fromIterable(list)
                        }
                    }
            )
            .subscribeOn(MonitorExecutor.getScheduler())

    /**
     * Emits one snapshot immediately and another after each event that passes push or
     * processUpdate's base push. The snapshot is read on the monitor scheduler.
     */
    fun getEventCollectionSource(): Observable<out List<Record<RK, T>>> {
        return Observable
            .concat(
                Observable.just(0),
                event.map { 0 }
            )
            .subscribeOn(MonitorExecutor.getScheduler())
            .observeOn(MonitorExecutor.getScheduler())
            .map { getStored() }
    }

    fun <RET> getEventMappedCollectionSource(func: (Set<Map.Entry<RK, Record<RK, T>>>) -> RET): Observable<RET> {
        return Observable
            .concat(
                Observable.just(0),
                event.map { 0 }
            )
            .subscribeOn(MonitorExecutor.getScheduler())
            .observeOn(MonitorExecutor.getScheduler())
            .map { getStoredMap(func) }
    }

    fun getEventCollectionSourceUi() = getEventCollectionSource().observeOn(AndroidSchedulers.mainThread())

    override fun release() {
        super.release()
        // Each stored record gets onStoreRemoved with replace = false before the map is emptied.
        clearStore()
    }

    @Synchronized
    private fun clearStore() {
        store.values.forEach {
            onStoreRemoved(it, Trace(uuid))
        }
        store.clear()
    }

    /**
     * The default ts is the monotonic time since boot in nanoseconds. Both copy methods keep ts,
     * so a copy never looks newer than its source.
     */
    class Record<RK, T>(val key: RK, val value: T?, val ts: Long) {

        constructor(key: RK, v: T?) : this(
            key,
            v,
            SystemClock.elapsedRealtimeNanos()
        )

        fun copyWith(v: T?): Record<RK, T> {
            return Record(key, v, ts)
        }

        fun copy(): Record<RK, T> {
            return Record(key, value, ts)
        }
    }

    open class CollectionCache<RK, T> : Cache() {
        var records: List<Record<RK, T>>? = null

        override fun size(): Int {
            return records?.size ?: 0
        }
    }

    interface CollectionDependManager<RK, T> : DependManager<RK, Record<RK, T>>

    override fun cache(cache: Cache?): Cache {
        /**
         * A passed CollectionCache is reused. Any other cache, or null, yields a new
         * CollectionCache.
         */
        val c = cache as? CollectionCache<RK, T> ?: CollectionCache<RK, T>()
        c.records = getStored()
        return super.cache(c)
    }

    override fun restore(cache: Monitor.Cache?) {
        super.restore(cache)
        (cache as? CollectionCache<RK, T>)?.records?.let {
            setStored(it)
        }
    }

    override fun setupDependManager() {
        dependManager?.run {
            // Each update pairs a record key with the trace that caused it.
            compositeDisposable.add(updateEvent.subscribeOn(MonitorExecutor.getScheduler())
                .subscribe {
                    processUpdate(it.first, it.second)
                })
        }
    }

    companion object {
        const val TAG_STORED = 4020
        const val TAG_STORED_LAST = 4021

        /**
         * Compares only the wrapped values. A null value is passed to the comparator as is.
         */
        fun <RK, T> wrapComparator(comparator: Comparator<in T>): Comparator<Record<RK, T>> {
            @Suppress("UNCHECKED_CAST")
            return Comparator { o1, o2 -> (comparator.compare(o1?.value as T, o2?.value as T)) }
        }
    }
}
