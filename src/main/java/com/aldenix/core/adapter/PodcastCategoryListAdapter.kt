/*
 * Shows podcast categories from a String-keyed monitored collection as rows with a name, an
 * optional description, an episode-count subtitle and a thumbnail. Rows restyle by a shared
 * StreamPalette: text color, typeface and placeholder icon. The adapter owns the palette and
 * passes it to each holder on bind. Clicks go from a holder's current category through weak
 * references to the listener's onOpenCategory.
 */
package com.aldenix.core.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.R
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.model.PodcastCategory
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.ui.CollectionMonitorHFAdapter

import java.lang.ref.WeakReference

/**
 * Backed by PodcastCategory model state
 */
class PodcastCategoryListAdapter(proxy: CollectionMonitorProxy<String, PodcastCategory>) : CollectionMonitorHFAdapter<String, PodcastCategory, PodcastCategoryListAdapter.ViewHolder>(proxy) {

    /**
     * Held weakly, so the adapter never keeps the listener alive; once the referent is collected,
     * clicks do nothing.
     */
    internal var listener = WeakReference<Listener?>(null)

    interface Listener {
        fun onOpenCategory(podcast: PodcastCategory)
    }

    /**
     * Null selects the default dark-text, normal-typeface styling in setPalette.
     */
    private var streamPalette: StreamPalette? = null

    init {
        // RecyclerView only allows this before observers are registered; it throws afterwards, so
        // it sits in init.
        setHasStableIds(true)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setStreamPalette(streamPalette: StreamPalette?) {
        // Setting an equal palette again is a no-op; any change rebinds every row, because each
        // row's colors and icon depend on it.
        if (this.streamPalette != streamPalette) {
            this.streamPalette = streamPalette
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces any earlier listener; since it is held weakly, the caller must keep its own strong
     * reference.
     */
    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.categorie_item_adapter, parent, false)
        // The click handler is installed once per holder and reads the holder's category at click
        // time, so a recycled holder reports whatever it last bound; weak references keep the
        // lambda from pinning the adapter or holder.
        ViewHolder(view).let { viewHolder ->
            val weakAdapter = WeakReference(this)
            val weakViewHolder = WeakReference(viewHolder)
            viewHolder.itemView.setOnClickListener {
                // A hidden slot has a null category, so the click is ignored.
                val category = weakViewHolder.get()?.category ?: return@setOnClickListener
                weakAdapter.get()?.listener?.get()?.onOpenCategory(category)
            }
            return viewHolder
        }
    }

    override fun onBindItemHolder(holder: ViewHolder, position: Int) {
        // A slot whose value is null is hidden and holds no category until a value arrives.
        val category = proxy.store[position].value
        holder.itemView.visibility = if (category != null) View.VISIBLE else View.INVISIBLE
        // Clearing it stops a recycled holder from reporting its previous category when clicked.
        if (category == null) holder.category = null
        category?.let {
            holder.bind(it)
            // Reapplied on every bind because a recycled holder may still carry styling from an
            // earlier palette.
            holder.setPalette(streamPalette)
        }
    }

    /**
     * The id is the uid's hashCode widened to Long; a null value or null uid gives -1.
     */
    override fun getItemFixedId(position: Int): Long = proxy.store[position].value?.uid?.hashCode()?.toLong() ?: -1L

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val spacer: View = itemView.findViewById(R.id.spacer)
        private val ivIcon: SimpleDraweeView = itemView.findViewById(R.id.ivIcon)
        private val tvCategoriesName: TextView = itemView.findViewById(R.id.tvCategorieName)
        private val tvCategoriesDesc: TextView = itemView.findViewById(R.id.tvCategorieDesc)
        private val tvSubTitle: TextView = itemView.findViewById(R.id.tvSubTitle)
        private val actionIcon: ImageView = itemView.findViewById(R.id.ivAction)
        /**
         * Square decode size used to resize the thumbnail request.
         */
        private val thumbSize = itemView.context.resources.getDimensionPixelSize(R.dimen.chat_list_image_size)
        /**
         * Set by bind, cleared by the adapter for empty slots, read by the click handler.
         */
        var category: PodcastCategory? = null

        fun bind(category: PodcastCategory) {
            this.category = category

            // The spacer and action icon are always hidden in this list.
            spacer.visibility = View.GONE
            actionIcon.visibility = View.GONE
            tvCategoriesName.text = category.name
            // Both branches set visibility because a recycled holder may have hidden or shown it
            // before.
            if (category.description.isNullOrBlank()) {
                tvCategoriesDesc.visibility = View.GONE
            } else {
                tvCategoriesDesc.text = category.description
                tvCategoriesDesc.visibility = View.VISIBLE
            }
            val context = tvSubTitle.context
            // The plural form is chosen from the raw count, while the shown number is the
            // StringUtils-suffixed form of the same count.
            tvSubTitle.text = context.resources.getQuantityString(R.plurals.episodes, category.count, StringUtils.suffixedNumber(category.count))
            // Whether thumb64 is empty goes to syncDisc; thumb64 is also passed as the thumbnail
            // next to the full thumb uri.
            FrescoHelper.loadInto(ivIcon).syncDisc(category.thumb64.isNullOrEmpty()).cache(ImageRequest.CacheChoice.SMALL).let { builder ->
                builder.resize(ResizeOptions.forDimensions(thumbSize, thumbSize)).uri(category.thumb).thumbnail(category.thumb64).load()
            }
        }

        @Suppress("DEPRECATION")
        fun setPalette(palette: StreamPalette?) {
            val context = itemView.context
            val darkTextColor = ContextCompat.getColor(context, R.color.black)
            val lightTextColor = ContextCompat.getColor(context, R.color.white)

            // No palette: black text and normal light typeface on all three texts, plus the
            // default icon.
            if (palette == null) {
                tvSubTitle.setTextColor(darkTextColor)
                tvCategoriesName.setTextColor(darkTextColor)
                tvCategoriesDesc.setTextColor(darkTextColor)
                actionIcon.setColorFilter(darkTextColor)

                tvSubTitle.typeface = FontHelper.normalLightTypeface
                tvCategoriesName.typeface = FontHelper.normalLightTypeface
                tvCategoriesDesc.typeface = FontHelper.normalLightTypeface
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivIcon)
            } else {
                // Only the subtitle and name switch to bold; the description keeps the typeface it
                // already had.
                tvSubTitle.typeface = FontHelper.boldLightTypeface
                tvCategoriesName.typeface = FontHelper.boldLightTypeface
                // The palette's isDarkText picks black or white for all text and the action tint,
                // with the matching dark or light icon.
                if (StreamPalette.isDarkText(palette)) {
                    tvSubTitle.setTextColor(darkTextColor)
                    tvCategoriesName.setTextColor(darkTextColor)
                    tvCategoriesDesc.setTextColor(darkTextColor)
                    actionIcon.setColorFilter(darkTextColor)
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, ivIcon)
                } else {
                    tvSubTitle.setTextColor(lightTextColor)
                    tvCategoriesName.setTextColor(lightTextColor)
                    tvCategoriesDesc.setTextColor(lightTextColor)
                    actionIcon.setColorFilter(lightTextColor)
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, ivIcon)
                }
            }
        }
    }
}
