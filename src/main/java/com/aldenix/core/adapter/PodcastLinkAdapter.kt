/*
 * Lists podcasts for linking to or unlinking from a forum. The adapter's SelectorMode decides
 * whether a row shows a remove icon or a "linked to" subtitle. The adapter's forumId hides that
 * subtitle for podcasts already linked to the current forum. A click passes the adapter, the
 * podcast and the mode to the listener through weak references.
 */
package com.aldenix.core.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.R
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.model.Podcast
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.ui.CollectionMonitorAdapter

import io.reactivex.disposables.CompositeDisposable

import java.lang.ref.WeakReference

/**
 * Backed by Podcast model state
 */
class PodcastLinkAdapter(proxy: CollectionMonitorProxy<String, Podcast>, var mode: SelectorMode) :
        CollectionMonitorAdapter<String, Podcast, PodcastLinkAdapter.ViewHolder>(proxy) {

    /**
     * Weak, like the category adapter's listener; a collected referent makes clicks no-ops.
     */
    internal var listener = WeakReference<Listener?>(null)
    /**
     * The forum being viewed; podcasts linked to it show no subtitle.
     */
    private var forumId: String? = null

    fun setForumId(forumId: String?) {
        // Rebinds every row only when the id actually changes, since each subtitle depends on it.
        if (this.forumId != forumId) {
            this.forumId = forumId
            notifyDataSetChanged()
        }
    }

    interface Listener {
        fun onPodcastLink(adapter: PodcastLinkAdapter, podcast: Podcast, mode: SelectorMode)
    }

    /**
     * SELECTED rows show the remove icon and hide the subtitle; UNSELECTED rows may show the
     * linked-forum subtitle.
     */
    enum class SelectorMode {SELECTED, UNSELECTED}

    init {
        // Must run before observers are registered, or RecyclerView throws.
        setHasStableIds(true)
    }

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.podcasts_link_viewholder, parent, false)
        // Each holder copies mode when it is created, but the click reads the adapter's mode when
        // clicked; a later change to the adapter's mode reaches the listener at once but only
        // restyles newly created holders.
        ViewHolder(view, mode).let { viewHolder ->
            val weakAdapter = WeakReference(this)
            val weakViewHolder = WeakReference(viewHolder)
            viewHolder.itemView.setOnClickListener {
                val adapter = weakAdapter.get() ?: return@setOnClickListener
                val listener = adapter.listener.get() ?: return@setOnClickListener
                // A hidden row has a null podcast, so its click is ignored.
                val podcast = weakViewHolder.get()?.podcast ?: return@setOnClickListener
                listener.onPodcastLink(adapter, podcast, mode)
            }
            return viewHolder
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows whose value is null are hidden and hold no podcast until a value arrives.
        val podcast = proxy.store[position].value
        holder.itemView.visibility = if (podcast != null) View.VISIBLE else View.INVISIBLE
        // The current forumId goes into every bind; empty slots clear the podcast so clicks on
        // them are ignored.
        if (podcast != null) holder.bind(podcast, forumId) else holder.podcast = null
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // clear disposes everything the container holds and leaves it usable for new
        // subscriptions.
        holder.attach()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.detach()
    }

    /**
     * Uses the podcast id's hashCode as a Long; a null value or id gives -1.
     */
    override fun getItemId(position: Int): Long = proxy.store[position].value?.id?.hashCode()?.toLong() ?: -1L

    class ViewHolder(itemView: View, var mode: SelectorMode) : RecyclerView.ViewHolder(itemView) {

        private val ivIcon: SimpleDraweeView = itemView.findViewById(R.id.ivIcon)
        private val tvActor: TextView = itemView.findViewById(R.id.tvActor)
        private val tvSubTitle: TextView = itemView.findViewById(R.id.tvSubTitle)
        private val ivIconRemove: ImageView = itemView.findViewById(R.id.ivIconRemove)

        private val thumbSize = itemView.context.resources.getDimensionPixelSize(R.dimen.chat_list_image_size)

        var podcast: Podcast? = null

        private val compositeDisposable = CompositeDisposable()

        fun attach() {
            compositeDisposable.clear()
        }

        fun detach() {}

        @SuppressLint("SetTextI18n")
        fun bind(podcast: Podcast, forumId: String?) {
            this.podcast = podcast

            // With no attached message, only the podcast field is updated and the views keep what
            // an earlier bind set.
            val podcastMessage = podcast.attachedMessage
            if (podcastMessage != null) {
                val podcastForum = podcastMessage.linkedForum

                tvActor.text = podcastMessage.title

                if (this.mode == SelectorMode.SELECTED) {
                    ivIconRemove.visibility = View.VISIBLE
                    tvSubTitle.visibility = View.GONE
                } else {
                    ivIconRemove.visibility = View.GONE
                    // Example: with forumId "a", a message linked to forum "b" shows the subtitle,
                    // while one linked to "a" or to no forum hides it.
                    if (podcastForum != null && podcastForum.id != forumId) {
                        val tf = tvSubTitle.context

                        // The name is trimmed; a null name fills the template with an empty
                        // string.
                        tvSubTitle.text = tf.getString(R.string.linked_to_name, podcastForum.name?.trim() ?: "")
                        tvSubTitle.visibility = View.VISIBLE
                    } else {
                        tvSubTitle.visibility = View.GONE
                    }
                }

                // Loads displayThumb at thumbSize; thumb64's emptiness feeds syncDisc, but unlike
                // the category row no thumbnail is passed.
                FrescoHelper.loadInto(ivIcon).syncDisc(podcastMessage.thumb64.isNullOrEmpty()).cache(ImageRequest.CacheChoice.SMALL).let { builder ->
                    builder.resize(ResizeOptions.forDimensions(thumbSize, thumbSize)).uri(podcastMessage.displayThumb).load()
                }
            }
        }
    }
}
