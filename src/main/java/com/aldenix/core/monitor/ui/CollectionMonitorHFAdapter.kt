/*
 * Wraps the proxy's items with one header row at position 0 and one footer row at the last
 * position. The count is the proxy size plus two, and proxy item p sits at adapter position p + 1.
 * Each view type packs the subclass's item type above two low bits that tag item, header or
 * footer, and onCreateViewHolder unpacks them.
 */
package com.aldenix.core.monitor.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.monitor.CollectionMonitorProxy

abstract class CollectionMonitorHFAdapter<K : Comparable<K>, T : Any, VH : RecyclerView.ViewHolder>
    : CollectionMonitorAdapter<K, T, RecyclerView.ViewHolder> {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_FOOTER = 2
        private const val TYPE_MASK = 3 // 2 bits for types
        private const val TYPE_SHIFT = 2
    }

    constructor(proxy: CollectionMonitorProxy<K, T>)
        : super(proxy)

    abstract fun onCreateItemHolder(parent: ViewGroup, type: Int) : VH
    open fun onCreateHeaderHolder(parent: ViewGroup) : RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)){}

    open fun onCreateFooterHolder(parent: ViewGroup) : RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)){}

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = viewType and TYPE_MASK
        return when (type) {
            // The subclass's item type is recovered by shifting off the 2 tag bits; for example,
            // getItemType 3 gives view type 12, whose low bits 0 mark an item, and 12 shr 2 gives
            // back 3.
            TYPE_ITEM -> onCreateItemHolder(parent, viewType shr TYPE_SHIFT)
            TYPE_HEADER -> onCreateHeaderHolder(parent)
            TYPE_FOOTER -> onCreateFooterHolder(parent)
            else -> throw IllegalStateException("Invalid type of CollectionMonitorHFAdapter")
        }
    }

    abstract fun onBindItemHolder(holder: VH, position: Int)
    open fun onBindHeaderHolder(holder: RecyclerView.ViewHolder){}
    open fun onBindFooterHolder(holder: RecyclerView.ViewHolder){}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            isPositionHeader(position) -> onBindHeaderHolder(holder)
            isPositionFooter(position) -> onBindFooterHolder(holder)
            else -> onBindItemHolder(holder as VH, position - 1)
        }
    }

    open fun getItemType(position: Int) : Int = 0

    final override fun getItemViewType(position: Int): Int =
        when {
            isPositionHeader(position) -> TYPE_HEADER
            isPositionFooter(position) -> TYPE_FOOTER
            else -> TYPE_ITEM or (getItemType(position - 1) shl TYPE_SHIFT)
        }

    open fun getItemFixedId(position: Int) : Long = 0

    final override fun getItemId(position: Int): Long =
        when {
            // The header and footer take the fixed ids 1 and 2.
            isPositionHeader(position) -> 1
            isPositionFooter(position) -> 2
            else -> getItemFixedId(position - 1)
        }

    final override fun getItemCount(): Int =
        realItemCount + 2

    private fun isPositionHeader(position: Int): Boolean =
        position == 0

    /**
     * With an empty proxy the count is 2, so position 0 is the header and position 1 is the
     * footer.
     */
    private fun isPositionFooter(position: Int): Boolean =
        position == itemCount - 1

    /**
     * Proxy event positions are shifted by one so that notifications land after the header row.
     */
    override fun fixPosition(position: Int): Int =
        position + 1

    protected val realItemCount: Int
        get() = proxy.size
}
