/*
 * Turns a collection proxy's change events into RecyclerView notifications. startProxy subscribes
 * to the proxy's event source, each event's positions pass through fixPosition, and the item count
 * is read from the proxy size.
 */
package com.aldenix.core.monitor.ui

import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.monitor.CollectionMonitorProxy
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

abstract class CollectionMonitorAdapter<K : Comparable<K>, T : Any, VH : RecyclerView.ViewHolder>
    : RecyclerView.Adapter<VH> {

    protected val proxy: CollectionMonitorProxy<K, T>
    var disposable: Disposable? = null

    constructor(proxy: CollectionMonitorProxy<K, T>) {
        this.proxy = proxy
    }

    fun startProxy() {
        // Disposing first keeps repeated startProxy calls from leaving two subscriptions active.
        disposable?.dispose()

        // The subscription holds the adapter only weakly, so events are dropped once it is
        // collected, but the subscription stays until stopProxy or another startProxy disposes it.
        val wr = WeakReference(this)
        disposable =
            proxy.eventSource.subscribe { e -> wr.get()?.onProxyEvent(e) }
    }

    fun stopProxy() {
        disposable?.dispose()
        disposable = null
    }

    protected open fun onProxyEvent(e: CollectionMonitorProxy.Event) {
        val arg1 = fixPosition(e.arg1)
        when (e.type) {
            CollectionMonitorProxy.Event.Type.INSERTED -> notifyItemInserted(arg1)
            CollectionMonitorProxy.Event.Type.CHANGED -> notifyItemChanged(arg1)
            CollectionMonitorProxy.Event.Type.REMOVED -> notifyItemRemoved(arg1)

            CollectionMonitorProxy.Event.Type.MOVED -> {
                val arg2 = fixPosition(e.arg2)

                // A move is reported from arg2 to arg1, and the new position is also marked
                // changed so that it rebinds.
                notifyItemMoved(arg2, arg1)
                notifyItemChanged(arg1)
            }

            CollectionMonitorProxy.Event.Type.DATASET -> notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int =
        proxy.size

    open fun fixPosition(position: Int): Int =
        position
}
