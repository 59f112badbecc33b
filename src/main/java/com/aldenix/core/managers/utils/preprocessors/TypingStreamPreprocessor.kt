/*
 * Tracks which stream keys currently carry non-empty typing info. While any such key exists, it
 * runs a one-second timer on the Android main thread that asks the proxy to re-notify each of
 * those keys. update and remove change the set from incoming records, then call setupUpdates,
 * which remembers the proxy weakly and starts or stops the timer to match the set. cleanup empties
 * the set and stops the timer.
 */
package com.aldenix.core.managers.utils.preprocessors

import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class TypingStreamPreprocessor : CollectionMonitorProxy.Preprocessor<String, StreamBase>() {
    /**
     * Held weakly so that neither this object nor its timer keeps the proxy alive; replaced
     * whenever a call arrives from a different proxy.
     */
    var weakProxy = WeakReference<CollectionMonitorProxy<String, StreamBase>>(null)
    val updateSet = HashSet<String>()
    private var disposable : Disposable? = null

    override fun cleanup(proxy: CollectionMonitorProxy<String, StreamBase>) {
        updateSet.clear()
        disposable?.dispose()
        disposable = null
    }

    override fun update(proxy: CollectionMonitorProxy<String, StreamBase>, value: CollectionMonitor.Record<String, StreamBase>) {
        val typing = value.value?.typingInfos
        if( typing != null && typing.isNotEmpty() ) {
            updateSet.add(value.key)
        } else {
            updateSet.remove(value.key)
        }
        setupUpdates(proxy)
    }

    override fun remove(proxy: CollectionMonitorProxy<String, StreamBase>, value: CollectionMonitor.Record<String, StreamBase>) {
        updateSet.remove(value.key)
        setupUpdates(proxy)
    }

    private fun setupUpdates(proxy: CollectionMonitorProxy<String, StreamBase>) {
        if( weakProxy.get() != proxy ) {
            weakProxy = WeakReference(proxy)
        }

        // An empty set stops the timer, while a non-empty set starts one only if none is live, so
        // repeated updates never stack timers.
        if( updateSet.isEmpty() ) {
            disposable?.dispose()
            disposable = null
        } else if( disposable == null || disposable!!.isDisposed ) {
            // Re-notify streams that are typing once per second while any remain
            val wk = WeakReference(this)
            // The tick reaches this object only through wk and reads updateSet afresh each time,
            // so keys added later are picked up without restarting.
            disposable = Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe {
                        val base = wk.get() ?: return@subscribe
                        val proxy = base.weakProxy.get() ?: return@subscribe
                        base.updateSet.forEach {
                            proxy.notifyItemChangedById(it)
                        }
                    }
        }
    }
}
