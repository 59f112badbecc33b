/*
 * Backs an AdapterView list of albums, showing each as a row with an optional cover, a name, an
 * item count and a selection mark. Rows are inflated once and then recycled. The views found at
 * inflation are cached in a MenuViewHolder stored in the row's tag and rebound on every getView.
 * The selected position and the icon flag are adapter state, and each setter calls
 * notifyDataSetChanged so all visible rows rebind. Taps are passed to a weakly held listener
 * together with the adapter, album and position.
 */
package com.aldenix.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.R
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.utils.ContentUtils

import java.lang.ref.WeakReference

class AlbumsListAdapter(val items: List<ContentUtils.Album>) : BaseAdapter() {

    /**
     * -1 matches no position, so no row shows the mark until setSelected is called. For example,
     * setSelected(2) shows the mark only on row 2.
     */
    private var selectionPos = -1
    private var onSelectListener = WeakReference<OnSelectListener?>(null)
    private var showIcon = true

    fun setOnSelectListener(l: OnSelectListener) {
        onSelectListener = WeakReference(l)
    }

    fun setSelected(position: Int) {
        selectionPos = position
        notifyDataSetChanged()
    }

    fun setShowIcon(show: Boolean) {
        showIcon = show
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = items[position].id

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val context = parent?.context
        val item = items[position]
        val holder = when (convertView) {
            null -> {
                // A new row takes its context from the parent, so this path needs parent to be
                // non-null.
                LayoutInflater.from(context!!)
                    .inflate(R.layout.albums_list_adapter_item, parent, false)
                    .apply {
                        val albumCover = findViewById<SimpleDraweeView>(R.id.album_cover)
                        val title = findViewById<TextView>(R.id.tvAlbumName)
                        val subtitle = findViewById<TextView>(R.id.tvSubTitle)
                        val markView = findViewById<ImageView>(R.id.swSwitch)
                        tag = MenuViewHolder(albumCover, title, subtitle, markView)
                    }
            }
            else -> {
                convertView
            }
        }

        // The listener's WeakReference is captured as it is now. A row therefore keeps calling the
        // listener that was set when it was last bound until getView runs for it again.
        val listener = onSelectListener
        val ref = WeakReference(this)
        holder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val adapter = ref.get() ?: return
                listener.get()?.onAlbumItemSelected(adapter, item, position)
            }
        })

        val viewHolder = holder.tag as MenuViewHolder
        if (context != null) {
            viewHolder.bind(context, item, showIcon)
        }

        viewHolder.mark.visibility = if (selectionPos == position) View.VISIBLE else View.GONE

        return holder
    }

    data class MenuViewHolder(
        val icon: SimpleDraweeView,
        val title: TextView,
        val subtitle: TextView,
        val mark: ImageView
    ) {
        fun bind(context: Context, item: ContentUtils.Album, showIcon: Boolean) {
            if(showIcon) {
                // The cover is requested from the small image cache at a square size equal to the
                // icon's current height.
                FrescoHelper.loadInto(icon)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .uri(item.cover)
                    .resize(ResizeOptions.forSquareSize(icon.height))
                    .load()

                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }

            // An album id of -1 is shown with the localized "all" name instead of its own name.
            if(item.id == -1L) {
                title.text = context.getString(R.string.album_name_all)
            } else {
                title.text = item.name
            }
            subtitle.text = item.count.toString()
        }
    }

    interface OnSelectListener {
        fun onAlbumItemSelected(adapter: AlbumsListAdapter, item: ContentUtils.Album, pos: Int)
    }
}
