/*
 * Feeds a ListView-style widget from MenuAdapter.MenuItem rows that carry an optional icon, up to
 * three text lines with their own colours, and a radio-style indicator. MenuItem is built with
 * chained setters, either from direct strings or by index into its own strings list. getView
 * inflates menu_item only when no recycled view exists, keeps the child views in a MenuViewHolder
 * on the view tag, and rebinds the row on each call. Clicks are forwarded to a weakly held
 * OnSelectListener.
 */
package com.aldenix.core.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.aldenix.core.R
import java.lang.ref.WeakReference

class MenuAdapter(val items: List<MenuItem>) : BaseAdapter() {
    /**
     * Held weakly, so the caller must keep the listener strongly referenced, or clicks stop being
     * delivered.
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

            v = inflater.inflate(R.layout.menu_item, parent, false)

            val icon    : ImageView = v.findViewById<ImageView>(R.id.ivIcon)
            val title   : TextView  = v.findViewById<TextView >(R.id.tvTitle)
            val subtitle: TextView  = v.findViewById<TextView>(R.id.tvSubTitle)
            val additional : TextView = v.findViewById<TextView>(R.id.tvAdditional)
            val switch : ImageView = v.findViewById<ImageView>(R.id.swSwitch)

            v.tag = MenuViewHolder(icon, title, subtitle,additional, switch)
        }

        // The handler is reattached on every bind so that a recycled row reports the item at this
        // position, and the adapter is captured weakly so the view does not keep it alive.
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
        val icon: ImageView, val title: TextView, val subtitle: TextView,val additional : TextView, val switch : ImageView
    ) {
        fun bind(item: MenuItem) {
            icon.setImageDrawable(item.drawable)
            // Cleared first so that a tint from a previously bound item does not remain when this
            // item has no imageTint.
            icon.colorFilter = null

            item.imageTint?.let { icon.setColorFilter(it) }

            // When switch is set, the icon is at full opacity for true and at half opacity for
            // false.
            if(item.switch!=null) {
                if(item.switch == true){
                    icon.alpha = 1.0f     //full opacity
                }else{
                    icon.alpha = 0.5f     //dimmed image
                }
            }

            // Each null tint falls back to a colour resource looked up through the view's own
            // context.
            title.setTextColor(item.titleTint ?: ContextCompat.getColor(title.context, R.color.black))
            subtitle.setTextColor(item.subtitleTint ?: ContextCompat.getColor(subtitle.context, R.color.reply_grey))
            additional.setTextColor(item.additionalTint ?: ContextCompat.getColor(additional.context, R.color.theme_color))

            // Blank subtitle and additional lines collapse with GONE, while a blank title stays
            // INVISIBLE and keeps its space.
            bindText(title, item.title)
            bindText(subtitle, item.subtitle, true)
            bindText(additional, item.additional, true)

            var switchIcon=0

            // A null switch hides the indicator entirely; otherwise the checked or unchecked radio
            // drawable is shown.
            if (item.switch != null ) {
                if (item.switch == true)
                    switchIcon=R.drawable.ic_d_radio_checked;
                else
                    switchIcon=R.drawable.ic_d_radio_unchecked;
                switch.setImageResource(switchIcon)
                switch.visibility = View.VISIBLE
            }
            else {
                switch.visibility = View.GONE
            }

        }

        private fun bindText(view: TextView, str: String?, gone: Boolean = false) {
            if (!str.isNullOrBlank()) {
                view.text = str
                view.visibility = View.VISIBLE
            } else {
                view.visibility = if (gone) View.GONE else View.INVISIBLE
            }
        }
    }

    class MenuItem {
        internal var drawable: Drawable? = null
        internal var title: String? = null
        internal var subtitle: String? = null
        internal var additional: String? = null
        internal var imageTint: Int? = null
        internal var titleTint: Int? = null
        internal var subtitleTint: Int? = null
        internal var additionalTint: Int? = null
        internal var switch : Boolean? = null
        /**
         * Opaque caller data, returned unchanged by getTag and never read by the adapter.
         */
        private var tag: Any? = null

        /**
         * Backing list for the index-based setters; addString appends, so indexes follow insertion
         * order.
         */
        internal var strings = ArrayList<String>()
        internal var subtitleVisible = true

        fun setImageTint(tint: Int?): MenuItem {
            imageTint = tint
            return this
        }

        fun setTitleTint(tint: Int?): MenuItem {
            titleTint = tint
            return this
        }

        fun setSubtitleTint(tint: Int?): MenuItem {
            subtitleTint = tint
            return this
        }


        fun addString(s: String): MenuItem {
            strings.add(s)
            return this
        }

        /**
         * An out-of-range index gives null instead of throwing: after
         * addString("A").addString("B"), setTitle(1) sets "B" and setTitle(5) sets null, which
         * bind treats as blank.
         */
        fun setTitle(index: Int): MenuItem {
            title = strings.getOrNull(index)
            return this
        }

        fun setSubtitle(index: Int): MenuItem {
            subtitle = strings.getOrNull(index)
            return this
        }

        fun setAdditional(index: Int): MenuItem {
            additional = strings.getOrNull(index)
            return this
        }

        /**
         * Passing a literal null resolves to this String? overload, not the Int one.
         */
        fun setTitle(s: String?): MenuItem {
            title = s
            return this
        }

        fun setSubtitle(s: String?): MenuItem {
            subtitle = s
            return this
        }

        fun setAdditional(s: String?): MenuItem {
            additional = s
            return this
        }

        fun setDrawable(d: Drawable?): MenuItem {
            drawable = d
            return this
        }

        fun setSwitch(s: Boolean?): MenuItem {
            switch = s
            return this
        }

        fun setTag(t: Any?): MenuItem {
            tag = t
            return this
        }

        fun getTag(): Any? {
            return tag
        }
    }

    interface OnSelectListener {
        fun onItemSelected(adapter: MenuAdapter, item: MenuItem, pos: Int)
    }
}
