/*
 * Keeps one shared, reference-counted monitor per key. get creates or reuses a monitor and hands
 * out a Reference, and each Reference gives its count back through park or release. When the count
 * reaches zero, the monitor's cache is saved into an optional size-bounded LRU and the monitor is
 * released and dropped. A later get restores from that cache, which preheat can also fill ahead of
 * time. Store-wide pause and resume are pushed to every live monitor and decide whether new ones
 * start resumed. Every access to the maps locks on the store itself.
 */
package com.aldenix.core.monitor

import android.util.LruCache
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class MonitorStore<K, T>(cacheSize: Int = 0) {
    /**
     * refs counts open References plus a pending park, and the holder is removed once it drops to
     * zero or below.
     */
    class Holder<K, T>(val monitor: Monitor<K, T>, var refs: Int)

    private val store: HashMap<K, Holder<K, T>> = HashMap()
    private val preheat: HashMap<K, Disposable> = HashMap()
    /**
     * Pending park timers by key. Each one stands for a reference still counted in its holder's
     * refs, so whoever cancels a timer also takes one ref off.
     */
    internal val parking: HashMap<K, Disposable> = HashMap()
    /**
     * Stays null when cacheSize is 0 or less, and then nothing is cached or restored.
     */
    private var lruCache: LruCache<K, Monitor.Cache>? = null

    var state: Monitor.State = Monitor.State.PAUSED

    init {
        // Sized by each cache's own size() rather than by entry count, so cacheSize bounds the
        // summed sizes; a null cache counts as 0.
        if(cacheSize>0) lruCache = object: LruCache<K, Monitor.Cache>(cacheSize) {
            override fun sizeOf(key: K, value: Monitor.Cache?): Int {
                return value?.size()?:0
            }
        }
    }

    @Synchronized
    fun find(key: K): Monitor<K, T>? {
        return store[key]?.monitor
    }

    @Synchronized
    fun <M: Monitor<K, T>>copyRef(monitor: M): Reference<K, T, M>? {
        store[monitor.key]?.also {
            // A parked monitor already holds one ref; reclaim it instead of adding another
            parking.remove(monitor.key)?.also { d->
                it.refs--
                d.dispose()
            }
            it.refs++
            return Reference(this, it.monitor as M)
        }

        return null
    }

    @Synchronized
    fun preheat(key: K, preheatBlock: (K) -> Single<Monitor.Cache>) {
        // A live monitor needs no preheat, because its cache is taken from the monitor itself when
        // it is released.
        if (store[key] != null) return
        // Weak, so a slow Single does not keep the store reachable.
        val _self = WeakReference(this)
        preheat[key] = preheatBlock(key).subscribe { t: Monitor.Cache?, u: Throwable? ->
            _self.get()?.updatePreheat(key, t)
        }
    }

    @Synchronized
    internal fun updatePreheat(key: K, cache: Monitor.Cache?) {
        preheat.remove(key)?.dispose()
        cache?.also {
            lruCache?.put(key, it)
        }
    }

    fun <M : Monitor<K, T>> get(
        key: K,
        resumeOnCreate: Boolean = true,
        createBlock: (K) -> M
    ): Reference<K, T, M> {
        var resumeNow = false
        val ref = synchronized(this) {
            val holder = store[key]
            if (holder == null) {
                val holder = Holder(createBlock(key), 1)
                // A monitor created now restores from whatever the LRU already holds, so any
                // preheat still loading is cancelled and its result dropped.
                preheat.remove(key)?.dispose()
                parking.remove(key)?.dispose()
                holder.monitor.restore(lruCache?.get(key))
                store[key] = holder
                resumeNow = resumeOnCreate && state == Monitor.State.RESUMED
                Reference(this, holder.monitor as M)
            } else {
                // Reusing a parked monitor hands the parked ref to the new caller, so refs 1
                // (parked) goes to 0 and back to 1.
                parking.remove(key)?.also {
                    holder.refs--
                    it.dispose()
                }
                holder.refs++
                Reference(this, holder.monitor as M)
            }
        }
        // Resume outside the lock, on the monitor executor
        if (resumeNow) MonitorExecutor.getExecutor().execute { ref.get().resume() }
        return ref
    }

    @Synchronized
    fun restart(key: K) {
        val m = find(key)
        if (m != null) restart(m)
    }

    @Synchronized
    fun restart(monitor: Monitor<K, T>) {
        // Acts only while the store is resumed: a resumed monitor is paused and then resumed, a
        // paused one is just resumed, and any other state is left alone.
        if (state == Monitor.State.RESUMED) {
            if (monitor.state == Monitor.State.RESUMED) monitor.pause()
            if (monitor.state == Monitor.State.PAUSED) monitor.resume()
        }
    }

    fun park(monitor: Monitor<K, T>, restartOnRelease: Boolean = false, delay: Long) = park(monitor.key, restartOnRelease, delay)

    @Synchronized
    fun park(key: K, restartOnRelease: Boolean = false, delay: Long) {
        store[key]?.also {
            // With other references still open there is nothing to keep alive, so the caller's ref
            // is dropped at once.
            if (it.refs <= 1) {
                // Last reference: keep the monitor alive and release it after the delay
                val _self = WeakReference(this)
                // Any earlier timer for this key is disposed and replaced, so only the newest
                // delay runs.
                parking[key] = Completable.timer(delay, TimeUnit.MILLISECONDS).subscribe {
                    // If the store was collected by then, nothing is released.
                    val self = _self.get() ?: return@subscribe
                    synchronized(self) {
                        // Removing the entry first stops release from taking the parked ref off a
                        // second time.
                        self.parking.remove(key)
                        self.release(key, restartOnRelease)
                    }
                }.also { d-> parking.put(key, d)?.dispose() }
            } else release(key, restartOnRelease)
        }
    }

    fun release(monitor: Monitor<K, T>, restartOnRelease: Boolean = false) = release(monitor.key, restartOnRelease)

    @Synchronized
    fun release(key: K, restartOnRelease: Boolean = false) {
        store[key]?.also {
            // Drops the caller's ref; a pending park is cancelled too and its ref dropped with it.
            it.refs--
            parking.remove(key)?.also { d ->
                it.refs--
                d.dispose()
            }
            // At zero or below, the monitor's cache is stored in the LRU before release so that
            // the next get can restore it.
            if (it.refs <= 0) {
                lruCache?.also { cache->
                    it.monitor.cache(null)?.also { cache.put(key, it) }
                }
                it.monitor.release()
                store.remove(key)
            } else if (restartOnRelease) restart(it.monitor)
        }
    }

    @Synchronized
    fun clear() {
        // Monitors are released here without saving their caches to the LRU.
        store.forEach { it.value.monitor.release() }
        store.clear()
        parking.forEach { it.value.dispose() }
        parking.clear()
        preheat.forEach { it.value.dispose() }
        preheat.clear()
    }

    /**
     * Handle for one counted use of a monitor. It gives its count back once, through close,
     * release, park or finalization; after that, release, park and restart do nothing.
     */
    class Reference<K, T, M: Monitor<K, T>>(
        private var store: MonitorStore<K, T>,
        private var monitor: M
    ) {
        private var restartOnRelease: Boolean = false
        /**
         * Negative by default, so close releases at once unless a positive delay was set.
         */
        private var parkDelay: Long = -1
        private var valid = true

        fun setParkDelay(delay: Long): Reference<K, T, M>{
            this.parkDelay = delay
            return this
        }

        fun setRestartOnRelease(restart: Boolean): Reference<K, T, M>{
            this.restartOnRelease = restart
            return this
        }

        fun get() = monitor

        fun close() {
            // A delay of 0 also releases immediately.
            if(parkDelay > 0) park(parkDelay)
            else release()
        }

        fun release() {
            if(!valid) return
            val m = get()
            store.release(m, restartOnRelease)
            valid = false
        }

        fun park(delay: Long) {
            if(!valid) return
            val m = get()
            store.park(m, restartOnRelease, delay)
            valid = false
        }

        fun restart() {
            if(!valid) return
            val m = get()
            store.restart(m)
        }

        @Suppress("RedundantOverride")
        protected fun finalize() {
            release()
        }

        /**
         * The cast is unchecked, so nothing verifies here that the monitor is an X.
         */
        fun<X: Monitor<K,T>> cast(): Reference<K, T, X> {
            @Suppress("UNCHECKED_CAST")
            return this as Reference<K, T, X>
        }

        /**
         * Adds a new counted Reference to the same monitor without this one's park or restart
         * settings; returns null if the monitor has left the store.
         */
        fun share(): Reference<K, T, M>? {
            return store.copyRef(monitor)
        }
    }


    @Synchronized
    fun pause() {
        state = Monitor.State.PAUSED
        // Only resumed monitors are paused, and monitors in other states keep theirs.
        store.forEach { if (it.value.monitor.state == Monitor.State.RESUMED) it.value.monitor.pause() }
    }

    @Synchronized
    fun resume() {
        state = Monitor.State.RESUMED
        store.forEach { if (it.value.monitor.state == Monitor.State.PAUSED) it.value.monitor.resume() }
    }
}
