/*
 * Pairs each record of a primary collection monitor with its own secondary monitor, and
 * republishes the secondary events as one stream. start subscribes to the primary events: REMOVED
 * events detach a key and all others attach it. Each attached key holds a Holder with the
 * secondary reference, its subscription, the latest primary record and the last secondary record.
 * The map of holders is guarded by the synchronized methods, and stop releases the primary
 * reference, the subscription and all holders.
 */
package com.aldenix.core.monitor

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Joins a primary collection monitor with per-record secondary monitors and
 * republishes the secondary events.
 */
abstract class MonitorCoordinator<K, RK, A, B> {

    /**
     * Serialized so that onNext calls from several secondary subscriptions, possibly on different
     * threads, reach subscribers one at a time.
     */
    private val subject = PublishSubject.create<Monitor.Event<CollectionMonitor.Record<K, B>>>().toSerialized()
    /**
     * Keyed by the primary record key, with at most one secondary monitor per key.
     */
    private val secondaryMonitors = HashMap<RK, Holder<K, RK, A, B>>()
    private var disposable: Disposable? = null
    private var primaryMonitor: MonitorStore.Reference<K, CollectionMonitor.Record<RK, A>, CollectionMonitor<K, RK, A>>? = null

    val eventSource: Observable<Monitor.Event<CollectionMonitor.Record<K, B>>>
        get() = subject

    val eventSourceUi: Observable<Monitor.Event<CollectionMonitor.Record<K, B>>>
        get() = eventSource.observeOn(AndroidSchedulers.mainThread())

    /** Called by consumer's client to initiate processing.
     */
    fun start() {
        // If one is started then stop it
        stop()

        val monitor = getPrimaryMonitor()
        val mon = monitor?.get()
        val source = mon?.eventSource
        disposable = if (monitor != null && mon != null && source != null)
            source.subscribe(Consumer {
                if (it.value == null)
                    return@Consumer
                when (it.type) {
                    Monitor.EventType.REMOVED -> detach(it.value)
                    else -> attach(it.value)
                }
            })
        else
            null
        // Kept even when no subscription was made, so the next stop still closes the reference.
        primaryMonitor = monitor
    }

    fun stop() {
        primaryMonitor?.close()
        primaryMonitor = null
        disposable?.dispose()
        disposable = null
        // Closes every secondary monitor, so restarting begins with an empty map.
        clear()
    }

    abstract fun getPrimaryMonitor(): MonitorStore.Reference<K, CollectionMonitor.Record<RK, A>, CollectionMonitor<K, RK, A>>?

    abstract fun getSecondaryMonitor(rec: CollectionMonitor.Record<RK, A>): MonitorStore.Reference<K, B, SingleMonitor<K, B>>?

    open fun processRecords(a: CollectionMonitor.Record<RK, A>, b: CollectionMonitor.Record<K, B>) {

    }

    @Synchronized
    private fun clear() {
        secondaryMonitors.values.forEach { holder ->
            holder.disposable?.dispose()
            holder.monitor.close()
        }
        secondaryMonitors.clear()
    }

    @Synchronized
    private fun attach(rec: CollectionMonitor.Record<RK, A>) {
        val item = secondaryMonitors[rec.key]
        // A new secondary monitor is made for an unknown key, or for a known key whose record has
        // a null value; a known key with a value only refreshes its primary record.
        if (rec.value == null || item == null) {
            val sec = getSecondaryMonitor(rec)
            if (sec != null) {
                val holder = Holder(sec, rec, null, null)
                // The old holder is released only after a new reference was obtained; if
                // getSecondaryMonitor returns null, the old one stays in place.
                if (item != null) {
                    item.disposable?.dispose()
                    item.monitor.close()
                }
                secondaryMonitors[rec.key] = holder
                // Each secondary event is re-keyed with the secondary monitor's key and paired
                // with whatever primary record the holder has at that moment.
                holder.disposable = sec.get().eventSource.subscribe(Consumer {
                    pushNext(it.type, holder, CollectionMonitor.Record(sec.get().key, it.value))
                })
            }
        } else {
            // Replacing the primary record means later secondary events are paired with the newest
            // primary data.
            item.primaryRecord = rec
            val secondary = item.secondaryRecord
            if (secondary != null)
                // Re-emits the cached secondary record as UPDATED so listeners see the new primary
                // pairing; nothing is sent before the first secondary event.
                push(rec, Monitor.Event(Monitor.EventType.UPDATED, secondary))
        }
    }

    @Synchronized
    private fun pushNext(type: Monitor.EventType, holder: Holder<K, RK, A, B>, secondary: CollectionMonitor.Record<K, B>) {
        // Cached so that a later primary update can re-emit it.
        holder.secondaryRecord = secondary
        push(holder.primaryRecord, Monitor.Event(type, secondary))
    }

    private fun push(rec: CollectionMonitor.Record<RK, A>, out: Monitor.Event<CollectionMonitor.Record<K, B>>) {
        // Events without a value are dropped before processRecords and before subscribers see
        // them.
        if (out.value == null)
            return
        processRecords(rec, out.value)
        subject.onNext(out)
    }

    @Synchronized
    private fun detach(rec: CollectionMonitor.Record<RK, A>) {
        val holder = secondaryMonitors.remove(rec.key)
        if (holder != null) {
            holder.disposable?.dispose()
            holder.monitor.close()
            // The REMOVED event carries the last value the secondary monitor held, and is sent
            // only if that value is non-null.
            val value = holder.monitor.get().value
            if (value != null)
                push(rec, Monitor.Event(Monitor.EventType.REMOVED, CollectionMonitor.Record(holder.monitor.get().key, value)))
        }
    }

    class Holder<K, RK, A, B>(val monitor: MonitorStore.Reference<K, B, SingleMonitor<K, B>>,
                              var primaryRecord: CollectionMonitor.Record<RK, A>,
                              var secondaryRecord: CollectionMonitor.Record<K, B>?,
                              var disposable: Disposable?)
}
