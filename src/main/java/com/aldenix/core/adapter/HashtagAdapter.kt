/*
 * Shows a list of tag-and-count pairs. Each row is built in code as a vertical LinearLayout, with
 * the tag prefixed by '#' and a pluralised post count below it. setHashTags replaces the whole
 * list and redraws every row, and taps hand the row's pair to a weakly held Listener.
 */
package com.aldenix.core.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import java.lang.ref.WeakReference

/**
 * Hashtag search results: each row shows the tag and how many posts carry it.
 */
class HashtagAdapter : RecyclerView.Adapter<HashtagAdapter.HashtagHolder>() {

    interface Listener {
        fun onHashtagSelected(hashtag: Pair<String, Int>)
    }

    private var hashTags: List<Pair<String, Int>> = emptyList()
    /**
     * Weak, so the adapter does not keep its listener alive; after the listener is collected, taps
     * are ignored.
     */
    private var listener = WeakReference<Listener?>(null)

    fun getHashTags(): List<Pair<String, Int>> = hashTags

    fun setHashTags(hashTags: List<Pair<String, Int>>) {
        this.hashTags = hashTags
        notifyDataSetChanged()
    }

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashtagHolder {
        val context = parent.context
        // 16 dp in pixels. On a density-3 screen this gives 48 at the sides and 24 above and
        // below.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val name = TextView(context).apply {
            textSize = 16f
            gravity = Gravity.START
            setTextColor(ContextCompat.getColor(context, R.color.text_color))
        }
        val count = TextView(context).apply {
            textSize = 13f
            setTextColor(ContextCompat.getColor(context, R.color.gray_text))
        }
        row.addView(name)
        row.addView(count)
        return HashtagHolder(row, name, count)
    }

    override fun onBindViewHolder(holder: HashtagHolder, position: Int) {
        val hashtag = hashTags[position]
        val resources = holder.itemView.resources
        holder.name.text = "#${hashtag.first}"
        // The count both picks the plural form and fills the format argument, e.g. 1 selects the
        // singular string, while 5 selects the plural one showing 5.
        holder.count.text = resources.getQuantityString(R.plurals.posts, hashtag.second, hashtag.second)
        // The pair is captured at bind time, so a tap reports the tag this holder last showed.
        holder.itemView.setOnClickListener { listener.get()?.onHashtagSelected(hashtag) }
    }

    override fun getItemCount(): Int = hashTags.size

    class HashtagHolder(itemView: LinearLayout, val name: TextView, val count: TextView) : RecyclerView.ViewHolder(itemView)
}
