/*
 * Shows a cursor of audio entries as RecyclerView rows, each with a name, an optional second title
 * line and a selection switch. Each bind reads the name, title and id columns at the cursor's
 * current row and asks the listener whether that id is selected. A tap sends the id and content
 * uri back to the same listener. The listener is held weakly, so the caller must keep its own
 * reference or taps and selection marks stop working.
 */
package com.aldenix.core.adapter

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aldenix.core.R
import com.aldenix.core.managers.utils.ContentUtils

import java.lang.ref.WeakReference

class AlbumAudioAdapter : RecyclerViewCursorAdapter<RecyclerView.ViewHolder>(null) {

    private var listener = WeakReference<Listener?>(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(R.layout.audio_list_adapter_item, parent, false).let {
            AudioItemHolder(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor?) {
        if(cursor == null)
            return

        val holder = holder as? AudioItemHolder ?: return

        // A null display name becomes "Unknown", so the main line is never empty.
        val idx = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
        val title = if(!cursor.isNull(idx)) {
            cursor.getString(idx)
        } else {
            null
        } ?: "Unknown"

        val subTitleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
        val subTitle = if(!cursor.isNull(subTitleIdx)) {
            cursor.getString(subTitleIdx)
        } else {
            null
        }

        // GONE removes the second line's space when the title column is null.
        if (subTitle != null) {
            holder.subTitle.text = subTitle
            holder.subTitle.visibility = View.VISIBLE
        } else {
            holder.subTitle.visibility = View.GONE
        }
        holder.title.text = title

        val idIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
        // A null id becomes -1, and both listener calls then receive that value.
        val id = if(!cursor.isNull(idIdx)) {
            cursor.getLong(idIdx)
        } else {
            null
        } ?: -1L

        val uri = ContentUtils.getUri(cursor)

        // The listener is looked up at tap time, so a later setListener also reaches rows that are
        // already bound. The weak adapter reference keeps a retained view from holding the
        // adapter.
        val ref = WeakReference(this)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ref.get()?.listener?.get()?.onSelectAudio(id, uri)
            }
        })

        // Without a listener every row reads as unselected. INVISIBLE keeps the switch's space in
        // the layout.
        val effect = listener.get()?.getAudioSelected(id) ?: false
        if(effect) {
            holder.switchView.visibility = View.VISIBLE
        } else {
            holder.switchView.visibility = View.INVISIBLE
        }
    }

    override fun getItemViewType(position: Int, cursor: Cursor?): Int {
        return 0
    }

    private class AudioItemHolder(item: View) : RecyclerView.ViewHolder(item) {
        val title = item.findViewById<TextView>(R.id.tvAlbumName)
        val subTitle = item.findViewById<TextView>(R.id.tvSubTitle)
        val switchView = item.findViewById<View>(R.id.swSwitch)
        var id = -1L
        var uri: Uri? = null
    }

    interface Listener {
        fun getAudioSelected(id: Long): Boolean
        fun onSelectAudio(id: Long, uri: Uri?)
    }

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }
}
