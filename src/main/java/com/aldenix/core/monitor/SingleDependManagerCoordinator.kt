/*
 * Gives a single-record depend manager one dependency monitor at a time, chosen from each
 * processed record by dependForRecord and obtained through acquireMonitor. process switches or
 * drops that dependency as the record's key changes, and merges the record with the monitor's last
 * value. Subscribing to updateEvent opens the dependency monitor and republishes its events as
 * updates. Ending a subscription closes it again.
 */
package com.aldenix.core.monitor

import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.ref.WeakReference

abstract class SingleDependManagerCoordinator<T, BK> : SingleMonitor.SingleDependManager<T> {
    /**
     * Serialized, so concurrent onNext calls from monitor event threads are not interleaved.
     */
    private var updateSubject: Subject<Pair<Int, Monitor.Trace?>> =
        PublishSubject.create<Pair<Int, Monitor.Trace?>>().toSerialized()
    /**
     * True between activateAll and deactivateAll; decides whether a newly created holder acquires
     * its monitor at once.
     */
    private var active = false

    private class Holder<BK>(
        val key: BK,
        var monitor: MonitorStore.Reference<BK, *, *>?,
        var disposable: Disposable?
    )

    private var holder: Holder<BK>? = null

    @Synchronized
    override fun process(record: T, mutate: Boolean): T? {
        val m = holder
        val key = dependForRecord(record)

        // Dependency key changed: drop the old dependency
        if (m != null && m.key != key) {
            // remove clears holder, so the branch below builds a new one for the new key while m
            // still refers to the old one.
            remove(record)
        }

        return when {
            // A record that had a dependency but no longer has one is merged with no dependency
            // value; with no old key and no new key the result is null.
            m != null && key == null -> {
                mergeRecord(record, null, mutate)
            }
            key != null -> {
                val holder = holder ?: Holder<BK>(key, null, null).also {
                    if (active) activate(it)
                    holder = it
                }

                // Before activation, or when acquireMonitor returned null, the record is merged
                // with null.
                mergeRecord(record, holder.monitor?.get()?.getLastValue(), mutate)
            }
            else -> null
        }
    }

    @Synchronized
    override fun remove(record: T?) {
        val m = holder
        if (m != null) {
            deactivate(m)
            holder = null
        }
    }

    private fun activate(holder: Holder<BK>) {
        // A null reference from acquireMonitor leaves the holder with no subscription.
        holder.monitor = acquireMonitor(holder.key)
        holder.disposable?.dispose()
        // Forward every event of the dependency monitor as an update
        holder.disposable = holder.monitor?.let { ref ->
            ref.get()?.let {
                it.eventSource.observeOn(MonitorExecutor.getScheduler())
                    .subscribe { e -> updateSubject.onNext(1 to e.trace) }
            }
        }
    }

    private fun deactivate(holder: Holder<BK>) {
        holder.disposable?.dispose()
        holder.disposable = null
        // close parks or releases the store reference according to that reference's own park
        // delay.
        holder.monitor?.close()
        holder.monitor = null
    }

    @Synchronized
    final internal fun activateAll() {
        active = true
        val m = holder
        if (m != null) {
            activate(m)
        }
    }

    @Synchronized
    final internal fun deactivateAll() {
        active = false
        val m = holder
        if (m != null) {
            deactivate(m)
        }
    }

    /**
     * Each subscription activates on subscribe and deactivates when it ends, which also closes the
     * dependency for any other subscriber still attached. The weak reference keeps the returned
     * stream from holding the coordinator.
     */
    override val updateEvent: Observable<Pair<Int, Monitor.Trace?>> get() {
        val self = WeakReference(this)
        return updateSubject
            .doOnSubscribe { self.get()?.activateAll() }
            .doFinally { self.get()?.deactivateAll() }

    }

    /**
     * A null key means the record has no dependency, and keys are compared with equals to detect a
     * change.
     */
    abstract fun dependForRecord(record: T): BK?
    abstract fun acquireMonitor(key: BK): MonitorStore.Reference<BK, *, *>?
    abstract fun mergeRecord(record: T, depend: Any?, mutate: Boolean): T?
}
