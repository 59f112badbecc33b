/*
 * Shows a list of tool and image entries in a RecyclerView, each row inflated from toolbox_layout.
 * The adapter owns the item list and one selected position. Each holder looks up the row's views
 * once, so binding only swaps text, drawables, visibility and background. A row click reports the
 * item to a weakly held listener, highlights that row at once and moves the selection, which makes
 * RecyclerView rebind the old and new rows. Replacing the list through setItems clears the
 * selection first.
 */
package com.aldenix.core.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import com.aldenix.core.views.AspectImageView
import com.aldenix.core.views.RoundedFrameLayout
import java.lang.ref.WeakReference

class ToolboxAdapter : RecyclerView.Adapter<ToolboxAdapter.ViewHolder> {

    interface OnSelectListener {
        fun onItemSelected(item: Item, pos: Int)
    }

    /**
     * Appearance picks the bind branch. TOOL puts the drawable in the icon view with rounded
     * corners and a dirty badge, and IMAGE puts it in the image view with square corners and no
     * badge. Changes to drawable or dirty show only after the row is rebound.
     */
    open class Item(val title: String, var drawable: Drawable?, var appearance: Appearance) {
        var attachment: Any? = null
        var dirty = false
        enum class Appearance {
            IMAGE,
            TOOL
        }
    }


    private var items: List<Item> = emptyList()
    private var onSelectListener = WeakReference<OnSelectListener>(null)
    /**
     * A value of -1 means no row is selected. The setter notifies both the old and new positions,
     * so both rows rebind and selected() reflects the new value.
     */
    public var selectedItem = -1
            set(value) {
                val prev = field
                field = value
                notifyItemChanged(prev)
                notifyItemChanged(value)
            }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    class ViewHolder : RecyclerView.ViewHolder {
        private val frame: RoundedFrameLayout
        private val title: TextView
        private val iconView: AspectImageView
        private val imageView: AspectImageView
        private val dirtyFrame: RoundedFrameLayout

        constructor(view: View,
                    frame: RoundedFrameLayout,
                    title: TextView,
                    iconView: AspectImageView,
                    imageView: AspectImageView,
                    dirtyFrame: RoundedFrameLayout) : super(view) {
            this.frame = frame
            this.title = title
            this.iconView = iconView
            this.imageView = imageView
            this.dirtyFrame = dirtyFrame
        }

        fun bind(item: Item) {
            title.text = item.title
            if (item.appearance == Item.Appearance.TOOL) {
                title.textSize = 12f
                frame.roundEnabled = true
                iconView.setImageDrawable(item.drawable)
                iconView.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the badge's layout space, so tool rows keep the
                // same size whether dirty or not.
                dirtyFrame.visibility = if (item.dirty) View.VISIBLE else View.INVISIBLE
            } else {
                title.textSize = 12f
                frame.roundEnabled = false
                imageView.setImageDrawable(item.drawable)
                iconView.visibility = View.GONE
                imageView.visibility = View.VISIBLE
                dirtyFrame.visibility = View.GONE
            }
        }

        fun selected(sel: Boolean) {
            // These are ARGB ints. 0x44ffffff is white at alpha 0x44, a translucent highlight.
            // 0xffffff has alpha 0, so the background is fully transparent.
            val color = if (sel) 0x44ffffff else 0xffffff
            frame.setBackgroundColor(color)
        }
    }

    constructor() : this(emptyList())

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * Items are only stored and nothing is notified here, since no observer is attached during
     * construction.
     */
    constructor(items: List<Item>) : super() {
        this.items = items
    }

    fun getItems(): List<Item> {
        return items
    }

    /**
     * A null list is treated as empty. The selection is reset before the swap, so its
     * notifications refer to positions in the old list.
     */
    fun setItems(items: List<Item>?) {
        selectedItem = -1
        this.items = items ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnSelectListener(l: OnSelectListener) {
        onSelectListener = WeakReference(l)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.toolbox_layout, parent, false)
        val frame = view.findViewById<RoundedFrameLayout>(R.id.toolboxFrame)
        val title = view.findViewById<TextView>(R.id.tvCaption)
        val iconView = view.findViewById<AspectImageView>(R.id.ivIcon)
        val imageView = view.findViewById<AspectImageView>(R.id.ivImage)
        val dirtyFrame = view.findViewById<RoundedFrameLayout>(R.id.dirtyFrame)
        val vh = ViewHolder(view, frame, title, iconView, imageView, dirtyFrame)
        return vh
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val item = items[position]
        holder.bind(item)
        holder.selected(selectedItem == position)
        // The listener and position are captured at bind time, so a listener set later reaches
        // this row only after it rebinds.
        val listener = onSelectListener
        val weakSelf = WeakReference(this)
        holder.itemView.setOnClickListener {
            listener.get()?.onItemSelected(item, position)
            holder.selected(true)
            // If the adapter has been collected, prev falls back to -1. For example, with row 2
            // selected, clicking row 5 sets selectedItem to 5, and rows 2 and 5 rebind.
            val prev = weakSelf.get()?.selectedItem ?: -1
            if (prev != position) {
                weakSelf.get()?.selectedItem = position
                if (prev != -1) {
                   weakSelf.get()?.notifyItemChanged(prev)
                }
            }
        }
    }


    /**
     * The id is just the position, so an item's id changes whenever its index changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
