/*
 * Holds the latest value for one key and keeps an optional dependency manager in step. Setting
 * value feeds the manager first (process with true, or remove on null), and pushed events set
 * value before forwarding, so REMOVED clears it. Manager update events re-run process on the
 * stored value and push UPDATED when it returns a result. cache and restore carry the value in a
 * SingleCache.
 */
package com.aldenix.core.monitor

import com.aldenix.core.monitor.executor.MonitorExecutor

open class SingleMonitor<K, T>(key: K) : Monitor<K, T>(key) {

    interface SingleDependManager<T> : DependManager<Int, T>

    protected var dependManager: DependManager<Int, T>? = null

    private var last: T? = null

    @Synchronized
    fun processUpdate(trace: Monitor.Trace?) {
        if (dependManager == null || last == null) {
            return
        }
        // A null result from process means nothing to report; super.push is called directly, so
        // last changes without feeding the manager again through the value setter.
        dependManager!!.process(last!!, false)?.let {
            last = it
            super.push(Monitor.Event(Monitor.EventType.UPDATED, it, trace))
        }
    }

    override fun push(e: Monitor.Event<out T>) {
        value = if (e.type == Monitor.EventType.REMOVED) null else e.value
        super.push(e)
    }

    override fun release() {
        super.release()
        value = null
    }

    var value: T?
        @Synchronized get() = last
        @Synchronized set(v) {
            if (v == null) dependManager?.remove(null)
            else dependManager?.process(v, true)

            last = v
        }

    override fun getLastValue(): Any? {
        return value
    }

    override fun cache(cache: Cache?): Cache {
        val ltz = value
        // With no cache to reuse and no value, the parent builds the cache itself and no
        // SingleCache is made.
        if (cache == null && ltz == null) return super.cache(cache)

        val cacheSingle: SingleCache<T> = (cache as? SingleCache<T>) ?: SingleCache()
        cacheSingle.record = ltz

        return super.cache(cacheSingle)
    }

    override fun restore(cache: Cache?) {
        val cacheSingle = cache as? SingleCache<T>
        value = cacheSingle?.record

        super.restore(cache)
    }

    override fun setupDependManager() {
        if (dependManager != null)
            compositeDisposable.add(
                dependManager!!.updateEvent
                    .subscribeOn(MonitorExecutor.scheduler)
                    .subscribe { p -> this.processUpdate(p.second) }
            )
    }

    class SingleCache<T> : Cache() {
        var record: T? = null

        override fun size(): Int =
            if (record != null) 1 else 0
    }
}
