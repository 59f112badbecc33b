package com.aldenix.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.views.RoundedFrameLayout
import java.lang.ref.WeakReference

class SelectorAdapter : RecyclerView.Adapter<SelectorAdapter.ViewHolder>() {

    interface OnSelectListener {
        fun onItemSelected(selector: SelectorAdapter, pos: Int)
    }

    var items: List<String> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Index into items, starting at 0 even when the list is empty; it is not clamped when items
     * changes.
     */
    var selectedItem = 0
        set(value) {
            val prev = field
            field = value
            // Both the old and the new row are redrawn, so exactly one row shows the selected
            // look, e.g. 2 -> 5 rebinds rows 2 and 5.
            notifyItemChanged(prev)
            notifyItemChanged(value)
        }

    /**
     * The listener is held weakly, so the caller must keep its own strong reference or clicks stop
     * being reported.
     */
    private var onSelectListener = WeakReference<OnSelectListener>(null)

    fun setOnSelectListener(l: OnSelectListener) {
        onSelectListener = WeakReference(l)
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    // Each data item is just a string in this case that is shown in a TextView.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root view must be a RoundedFrameLayout or this cast throws.
         */
        private val tvSelectorFrame = itemView as RoundedFrameLayout
        private val tvSelectorTitle = itemView.findViewById<TextView>(R.id.tvSelectorTitle)

        fun bind(string: String, isSelected: Boolean) {
            val c: Context = tvSelectorFrame.context
            if (isSelected) {
                tvSelectorTitle.setTextColor(ContextCompat.getColor(c, R.color.white))
                tvSelectorTitle.typeface = FontHelper.boldTypeface
                tvSelectorFrame.setBackgroundResource(R.drawable.ic_gradient_search)
            } else {
                tvSelectorTitle.setTextColor(ContextCompat.getColor(c, R.color.strong_gray))
                tvSelectorTitle.typeface = FontHelper.normalTypeface
                tvSelectorFrame.setBackgroundResource(R.color.trans)
            }
            tvSelectorTitle.text = string
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val adapter = WeakReference(this)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.selector_item_layout,
                parent, false)
        val vh = ViewHolder(view)
        vh.itemView.setOnClickListener {
            // The holder keeps the adapter only weakly, so a click arriving after the adapter is
            // gone does nothing.
            val a = adapter.get() ?: return@setOnClickListener
            // adapterPosition is read at click time, so it follows moves; it is
            // RecyclerView.NO_POSITION while the holder is unbound or pending an update.
            a.onSelectListener.get()?.onItemSelected(a, vh.adapterPosition)
        }

        return vh
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.bind(items[position], position == selectedItem)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = items.size
}
