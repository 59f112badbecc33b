/*
 * Caches RecyclerView view pools so that lists sharing an appearance also share recycled views.
 * Cell and merge pools are kept per Appearance and are filled on first use by
 * MessagesAdapter.preparePool; they differ only in that call's last flag. The chats and alert
 * pools are single instances built lazily.
 */
package com.aldenix.core.managers.utils

import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.adapter.MessagesAdapter
import com.aldenix.core.mvp.view.contract.cells.CellParentView

object PoolProvider {

    private val cellPool = HashMap<CellParentView.Appearance, RecyclerView.RecycledViewPool>()
    private val mergePool = HashMap<CellParentView.Appearance, RecyclerView.RecycledViewPool>()
    private var chatsPool: RecyclerView.RecycledViewPool?  = null
    private var alertPool: RecyclerView.RecycledViewPool?  = null

    @JvmStatic
    fun getCellPool(appearance: CellParentView.Appearance): RecyclerView.RecycledViewPool {
        var pool = cellPool[appearance]
        pool?.let { return it}
        pool = RecyclerView.RecycledViewPool().apply {
            MessagesAdapter.preparePool(appearance, this, false)
        }
        cellPool[appearance] = pool
        return pool
    }

    @JvmStatic
    fun getMergePool(appearance: CellParentView.Appearance): RecyclerView.RecycledViewPool {
        var pool = mergePool[appearance]
        pool?.let { return it}
        pool = RecyclerView.RecycledViewPool().apply {
            MessagesAdapter.preparePool(appearance, this, true)
        }
        mergePool[appearance] = pool
        return pool
    }

    @JvmStatic
    fun getChatsPool(): RecyclerView.RecycledViewPool  {
        chatsPool?.let {return it}
        chatsPool = RecyclerView.RecycledViewPool().apply {
            // Keeps up to 30 recycled views of view type 0.
            setMaxRecycledViews(0, 30)
        }
        return chatsPool!!
    }

    @JvmStatic
    fun getAlertPool(): RecyclerView.RecycledViewPool  {
        alertPool?.let {return it}
        alertPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(0, 30)
        }
        return alertPool!!
    }

    @JvmStatic
    fun trimMemory() {
        cellPool.values.forEach { it.clear() }
        mergePool.values.forEach { it.clear() }
    }

    @JvmStatic
    fun reset() {
        cellPool.clear()
        mergePool.clear()
        chatsPool = null
    }

}
