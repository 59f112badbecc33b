/*
 * Groups records by the dependency key that dependForRecord derives for each, keeping one shared
 * holder per dependency key with the set of record keys that use it. process moves a record
 * between holders and asks mergeRecord to combine it with the dependency monitor's last value.
 * While updateEvent has a subscriber, each holder holds a monitor from acquireMonitor and turns
 * that monitor's events into one (record key, trace) pair per receiver on updateSubject. A holder
 * is dropped, and its subscription and monitor released, once its last receiver is removed.
 * Mutating methods lock the instance, and event forwarding copies receivers under the same lock.
 */
package com.aldenix.core.monitor

import com.aldenix.core.monitor.executor.MonitorExecutor

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.lang.ref.WeakReference

abstract class CollectionDependManagerCoordinator<RK, T, BK> : CollectionMonitor.CollectionDependManager<RK, T> {
    /**
     * Record key to its current holder, the inverse of each holder's receivers set.
     */
    private val holdersInverse = mutableMapOf<RK, Holder<RK, BK>>()
    private val holders = mutableMapOf<BK, Holder<RK, BK>>()
    /**
     * True between activateAll and deactivateAll, and holders created while it is true are
     * activated at once.
     */
    private var active = false
    /**
     * Serialized so that holder subscriptions running concurrently can each call onNext.
     */
    internal var updateSubject: Subject<Pair<RK, Monitor.Trace?>> =
        PublishSubject.create<Pair<RK, Monitor.Trace?>>().toSerialized()

    @Synchronized
    override fun process(
        record: CollectionMonitor.Record<RK, T>,
        mutate: Boolean
    ): CollectionMonitor.Record<RK, T>? {
        val prevHolder = holdersInverse[record.key]
        val dependKey = dependForRecord(record)
        // When the dependency key changed, the record first leaves its old holder, which is torn
        // down if the record was its last receiver.
        if (prevHolder != null && prevHolder.key != dependKey) {
            remove(record)
        }
        return when {
            // A record that had a holder but now has no dependency is merged with a null
            // dependency, while one with neither yields null.
            prevHolder != null && dependKey == null -> mergeRecord(record, null, mutate)
            dependKey != null -> {
                // Receivers is a set, so re-adding a record that keeps the same key changes
                // nothing.
                val holder = holders[dependKey]?.also {
                    it.receivers.add(record.key)
                } ?: Holder<RK, BK>(
                    key = dependKey,
                    monitor = null,
                    disposable = null
                ).also {
                    it.receivers.add(record.key)
                    if (active) {
                        activate(it)
                    }
                    holders[dependKey] = it
                }
                holdersInverse[record.key] = holder
                // The dependency is null when the holder is inactive or its reference yields no
                // monitor.
                mergeRecord(
                    record,
                    holder.monitor?.get()?.getLastValue(),
                    mutate
                )
            }
            else -> null
        }
    }

    @Synchronized
    override fun remove(record: CollectionMonitor.Record<RK, T>?) {
        record ?: return
        holdersInverse.remove(record.key)?.let {
            it.receivers.remove(record.key)
            // The last receiver is gone, so the holder is forgotten and its monitor closed.
            if (it.receivers.isEmpty()) {
                holders.remove(it.key)
                deactivate(it)
            }
        }
    }

    @Synchronized
    internal fun activateAll() {
        active = true
        holders.values.forEach { activate(it) }
    }

    @Synchronized
    internal fun deactivateAll() {
        active = false
        holders.values.forEach { deactivate(it) }
    }

    private fun activate(holder: Holder<RK, BK>) {
        holder.monitor = acquireMonitor(holder.key)
        // Any earlier subscription is disposed, so repeated activation never stacks subscriptions,
        // and a holder whose monitor is unavailable stays unsubscribed.
        holder.disposable?.dispose()
        holder.disposable = null
        val monitor = holder.monitor?.get() ?: return
        // The weak reference keeps the subscription from holding the coordinator alive.
        val wThis = WeakReference(this)
        holder.disposable = monitor.eventSource
            .observeOn(MonitorExecutor.scheduler)
            .subscribe(object : Consumer<Monitor.Event<*>> {
                override fun accept(event: Monitor.Event<*>) {
                    wThis.get()?.apply {
                        synchronized(this) {
                            // Receivers are copied under the lock so that onNext runs unlocked and
                            // concurrent process or remove calls cannot change the set
                            // mid-iteration.
                            holder.receivers.toList()
                        }.forEach { receiverKey ->
                            updateSubject.onNext(
                                Pair<RK, Monitor.Trace?>(
                                    receiverKey,
                                    event.trace
                                )
                            )
                        }
                    }
                }
            })
    }

    private fun deactivate(holder: Holder<RK, BK>) {
        holder.disposable?.dispose()
        holder.disposable = null
        // Closing releases the reference obtained from acquireMonitor.
        holder.monitor?.close()
        holder.monitor = null
    }

    abstract fun acquireMonitor(key: BK): MonitorStore.Reference<BK, *, *>?

    abstract fun mergeRecord(
        record: CollectionMonitor.Record<RK, T>,
        depend: Any?,
        mutate: Boolean
    ): CollectionMonitor.Record<RK, T>?

    abstract fun dependForRecord(record: CollectionMonitor.Record<RK, T>): BK?

    override val updateEvent: Observable<Pair<RK, Monitor.Trace?>> get() {
        // Each subscription calls activateAll, and its termination or disposal calls
        // deactivateAll.
        val wThis = WeakReference(this)
        return updateSubject
            .doOnSubscribe {
                wThis.get()?.activateAll()
            }
            .doFinally {
                wThis.get()?.deactivateAll()
            }
    }

    /**
     * One per dependency key, where receivers are the record keys that depend on it.
     */
    private class Holder<RK, BK>(
        val key: BK,
        var monitor: MonitorStore.Reference<BK, *, *>?,
        var disposable: Disposable?
    ) {
        val receivers: MutableSet<RK> = mutableSetOf()
    }
}
