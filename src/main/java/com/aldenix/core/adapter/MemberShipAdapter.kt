/*
 * Feeds a ListView-style widget from a list of MemberShipAdapter.MenuItem, where each row shows a
 * title and a SwitchCompat. getView inflates member_ship_item only when no recycled view is
 * supplied, keeps the two child views in a MenuViewHolder stored on the view tag, and then binds
 * the item. Row clicks go to the registered OnSelectListener with the adapter, the item and the
 * position, and both the listener and the adapter are reached through weak references.
 */
package com.aldenix.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.aldenix.core.R
import java.lang.ref.WeakReference

class MemberShipAdapter(val items: List<MenuItem>) : BaseAdapter() {
    /**
     * Held weakly, so the caller must keep its own strong reference to the listener, or clicks are
     * silently dropped once it is collected.
     */
    private var onSelectListener: WeakReference<OnSelectListener?> = WeakReference(null)

    fun setOnSelectListener(l: OnSelectListener) {
        onSelectListener = WeakReference(l)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(
        position: Int, convertView: View?, parent: ViewGroup?
    ): View {
        val idx = position
        val item = items[idx]

        var v = convertView
        if (v == null) {

            val inflater = LayoutInflater
                .from(parent?.context)

            v = inflater.inflate(R.layout.member_ship_item, parent, false)

            val title: TextView = v.findViewById<TextView>(R.id.tvTitle)
            val switch = v.findViewById<SwitchCompat>(R.id.SWswitch)

            v.tag = MenuViewHolder(title,switch)
        }

        // The click handler is replaced on every bind so that a recycled row reports its current
        // item and position, and the weak reference keeps the view from holding the adapter alive.
        val thisRef = WeakReference(this)

        v.setOnClickListener {
            val adapter = thisRef.get()
            if (adapter != null) {
                adapter.onSelectListener.get()?.onItemSelected(adapter, item, idx)
            }
        }

        (v.tag as MenuViewHolder).bind(item)
        return v
    }

    data class MenuViewHolder(
        val title: TextView,
        val switch: SwitchCompat
    ) {
        fun bind(item: MenuItem) {
            bindText(title, item.title)

            // A null switch value leaves the toggle unchecked, the same as false.
            if(item.switch == true) {
                switch.isChecked = true
            } else {
                switch.isChecked = false
            }
        }

        private fun bindText(view: TextView, str: String?, gone: Boolean = false) {
            if (!str.isNullOrBlank()) {
                view.text = str
                view.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the row's layout space for a blank title, while GONE would
                // collapse it.
                view.visibility = if (gone) View.GONE else View.INVISIBLE
            }
        }
    }

    class MenuItem {
        internal var title: String? = null
        internal var switch: Boolean? = null

        fun setTitle(s: String?): MenuItem {
            title = s
            return this
        }

        fun setBoolean(s: Boolean?): MenuItem {
            switch = s
            return this
        }
    }

    interface OnSelectListener {
        fun onItemSelected(adapter: MemberShipAdapter, item: MenuItem, pos: Int)
    }
}
