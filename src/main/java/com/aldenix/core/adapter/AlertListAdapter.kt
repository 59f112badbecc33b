package com.aldenix.core.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.R
import com.aldenix.core.helper.DateUtils
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.AlertRecord
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.ui.CollectionMonitorAdapter

import java.lang.ref.WeakReference
import java.util.Date

class AlertListAdapter(
    proxy: CollectionMonitorProxy<String, AlertRecord>
) : CollectionMonitorAdapter<String, AlertRecord, AlertListAdapter.ViewHolder>(proxy) {

    interface Listener {
        fun onAlertSelected(alert: AlertRecord)
    }

    init {
        setHasStableIds(true)
    }

    private var readDate: Date? = null
    fun setReadDate(d: Date?) {
        // The list is refreshed only when the date actually changes, because notifyDataSetChanged
        // rebinds every row.
        if (readDate != d) {
            readDate = d
            notifyDataSetChanged()
        }
    }

    private var streamPalette: StreamPalette? = null
    /**
     * The same change check applies to the palette, which each bind reapplies through setPalette.
     */
    fun setStreamPalette(p: StreamPalette?) {
        if (streamPalette != p) {
            streamPalette = p
            notifyDataSetChanged()
        }
    }

    /**
     * Only a weak reference to the listener is held, so the caller must keep its own strong
     * reference or clicks are dropped.
     */
    private var listener = WeakReference<Listener>(null)
    fun setListener(l: Listener) {
        listener = WeakReference(l)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var record: AlertRecord? = null

        private val ivIcon: SimpleDraweeView = itemView.findViewById(R.id.ivIcon)
        private val ivChannelImage: SimpleDraweeView = itemView.findViewById(R.id.ivChannelImage)
        private val tvActor: TextView = itemView.findViewById(R.id.tvActor)
        private val tvTimestamp: TextView = itemView.findViewById(R.id.tvTimestamp)
        private val vSpacer: View = itemView.findViewById(R.id.spacer)
        private val tvChatName: TextView = itemView.findViewById(R.id.tvChatName)
        private val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        private val rfMessageImageFrame: FrameLayout = itemView.findViewById(R.id.rfMessageImageFrame)
        private val ivMessageImage: SimpleDraweeView = itemView.findViewById(R.id.ivMessageImage)
        private val ivMessageMicIcon: ImageView = itemView.findViewById(R.id.ivMessageMicIcon)
        private val ivMessagePlayIcon: ImageView = itemView.findViewById(R.id.ivMessagePlayIcon)
        private val tvMessageDurationText: TextView = itemView.findViewById(R.id.tvMessageDurationText)
        private val rfIndicatorFrame: FrameLayout = itemView.findViewById(R.id.rfIndicatorFrame)

        private val separator: Int = ContextCompat.getColor(itemView.context, R.color.separator)
        private val black: Int = ContextCompat.getColor(itemView.context, R.color.black)
        private val white: Int = ContextCompat.getColor(itemView.context, R.color.white)
        private val separator_stronger: Int = ContextCompat.getColor(itemView.context, R.color.separator_stronger)
        private val dark_grey: Int = ContextCompat.getColor(itemView.context, R.color.dark_grey)

        private val thumbSize: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.chat_list_image_size)
        private val thumbSize2: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_22dp)

        fun bind(model: AlertRecord, readDate: Date?) {
            record = model

            val context = itemView.context

            // With no attached actor, bind clears the row's views and returns early. The record
            // field is still updated, so a click reports the new alert.
            val actor = model.attachedActor ?: run {
                tvActor.text = ""
                ivIcon.controller = null
                clearChannelViews()
                return
            }

            // Channel type used to pick the actor's name and image
            val userSubtitle = model.userChannelTypeEnum ?: model.channelTypeEnum
            val userData = UserUtils.getUserChannelData(actor, userSubtitle)
            // The name is cut to 12 characters before it goes into every message string, and a
            // null result becomes empty.
            val actorName: String = StringUtils.ellipsizeSplit(userData.name, 12, "") ?: ""

            // Action text, summarised when others took the same action
            val others = model.summaryCount - 1
            val msgBody: String = if (model.isSummary && others > 0) {
                val othersStr = context.resources.getQuantityString(
                    R.plurals.alert_others, others,
                    StringUtils.suffixedNumber(others)
                )
                when (model.type) {
                    "like" -> context.getString(R.string.alert_others_liked, actorName, othersStr)
                    "comment" -> context.getString(R.string.alert_others_commented, actorName, othersStr)
                    "mention" -> context.getString(R.string.alert_others_mention, actorName, othersStr)
                    "join" -> when (model.channelTypeEnum) {
                        ChannelType.GROUP -> context.getString(R.string.alert_others_joined_group, actorName, othersStr)
                        ChannelType.FORUM -> context.getString(R.string.alert_others_joined_forum, actorName, othersStr)
                        ChannelType.FEED -> context.getString(R.string.alert_others_joined_feed, actorName, othersStr)
                        else -> context.getString(R.string.alert_others_joined_group, actorName, othersStr)
                    }
                    else -> "..."
                }
            } else {
                when (model.type) {
                    "like" -> context.getString(R.string.alert_liked, actorName)
                    "comment" -> context.getString(R.string.alert_commented, actorName)
                    "mention" -> context.getString(R.string.alert_mention, actorName)
                    "join" -> when (model.channelTypeEnum) {
                        ChannelType.GROUP -> context.getString(R.string.alert_joined_group, actorName)
                        ChannelType.FORUM -> context.getString(R.string.alert_joined_forum, actorName)
                        ChannelType.FEED -> context.getString(R.string.alert_joined_feed, actorName)
                        else -> context.getString(R.string.alert_joined_group, actorName)
                    }
                    else -> "..."
                }
            }

            val channelType = when (model.channelTypeEnum) {
                ChannelType.GROUP -> context.getString(R.string.group_lc)
                ChannelType.FORUM -> context.getString(R.string.forum_lc)
                ChannelType.FEED -> context.getString(R.string.feed_lc)
                else -> context.getString(R.string.group_lc)
            }

            // Bold and increase font size for text between zero-width space (U+200B) markers
            val spannable = SpannableString(msgBody)
            val so = msgBody.indexOf("\u200B")
            // The search starts one past the opening marker, so the closing marker can never be
            // the same character.
            val eo = if (so >= 0) msgBody.indexOf("\u200B", so + 1) else -1
            // Only the span between the first two U+200B markers is styled. With fewer than two
            // markers the text is shown plain, and any markers after the second are left unstyled.
            if (so >= 0 && eo >= 0 && so != eo) {
                spannable.setSpan(StyleSpan(Typeface.BOLD), so, eo, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // The 15 is scaled by scaledDensity, so it follows the user's font-size setting
                // like sp. On a 3.0 scale it becomes 45 px, and toInt truncates any fraction.
                val base15 = (15 * context.resources.displayMetrics.scaledDensity).toInt()
                spannable.setSpan(AbsoluteSizeSpan(base15), so, eo, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            tvActor.text = spannable
            tvTimestamp.visibility = View.GONE

            // User avatar
            val userThumb = userData.thumb64
            FrescoHelper.loadInto(ivIcon)
                .syncDisc(userThumb == null || userThumb.isEmpty())
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbSize, thumbSize))
                .uri(userData.image)
                .thumbnail(userData.thumb64)
                .load()

            // Channel/group avatar + name
            val channel = model.attachedChannel
            // Without an attached channel, the name, channel image, message preview and unread
            // indicator are cleared.
            if (channel != null) {
                // Join alerts show only the channel name, because the channel kind is already in
                // the join text. Other alerts append the lowercase kind.
                tvChatName.text = if (model.type == "join") {
                    channel.name ?: "..."
                } else {
                    "${channel.name ?: "..."} $channelType"
                }
                val chThumb = channel.getThumb64()
                FrescoHelper.loadInto(ivChannelImage)
                    .syncDisc(chThumb == null || chThumb.isEmpty())
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbSize2, thumbSize2))
                    .uri(channel.groupImage)
                    .thumbnail(channel.getThumb64())
                    .load()

                // Message preview
                val msg = model.attachedMessage
                if (msg != null) {
                    // Message text
                    val text = msg.getTextRepresentation() ?: ""
                    if (text.isBlank()) {
                        tvMessage.visibility = View.GONE
                    } else {
                        tvMessage.text = text
                        tvMessage.visibility = View.VISIBLE
                    }

                    // Message image, or duration text for type 4 without an image
                    val imageUrl = msg.thumbNailUrl ?: msg.imageUrl
                    // The thumbnail URL is preferred over the full image. A blank value counts as
                    // no image, just like null.
                    if (!imageUrl.isNullOrBlank()) {
                        rfMessageImageFrame.visibility = View.VISIBLE
                        ivMessageImage.visibility = View.VISIBLE
                        FrescoHelper.loadInto(ivMessageImage)
                            .cache(ImageRequest.CacheChoice.DEFAULT)
                            .resize(ResizeOptions.forDimensions(thumbSize, thumbSize))
                            .uri(imageUrl)
                            .thumbnail(msg.getThumb64())
                            .load()
                        // The duration text is hidden whenever an image is shown. The non-type-4
                        // branch below hides the whole frame instead.
                        tvMessageDurationText.visibility = View.GONE
                    } else if (msg.numType == PacketBase.TYPE_AUDIO) {
                        // Show duration text only (no image)
                        rfMessageImageFrame.visibility = View.VISIBLE
                        ivMessageImage.visibility = View.GONE
                        tvMessageDurationText.visibility = View.VISIBLE
                        tvMessageDurationText.text = DateUtils.getTimeString(msg.durationMs)
                    } else {
                        // Hiding the frame hides its children, so ivMessageImage and the duration
                        // text need no reset here.
                        rfMessageImageFrame.visibility = View.GONE
                    }

                    // Mic icon for types 4 and 7, play icon for type 2
                    when (msg.numType) {
                        PacketBase.TYPE_AUDIO -> {
                            ivMessageMicIcon.visibility = View.VISIBLE
                            ivMessagePlayIcon.visibility = View.GONE
                        }
                        PacketBase.TYPE_AUDIO_PHOTO -> {
                            ivMessageMicIcon.visibility = View.VISIBLE
                            ivMessagePlayIcon.visibility = View.GONE
                        }
                        PacketBase.TYPE_VIDEO -> {
                            ivMessageMicIcon.visibility = View.GONE
                            ivMessagePlayIcon.visibility = View.VISIBLE
                        }
                        else -> {
                            ivMessageMicIcon.visibility = View.GONE
                            ivMessagePlayIcon.visibility = View.GONE
                        }
                    }
                } else {
                    tvMessage.visibility = View.GONE
                    rfMessageImageFrame.visibility = View.GONE
                }

                // Unread indicator
                if (readDate != null && model.relevantDate > readDate) {
                    rfIndicatorFrame.visibility = View.VISIBLE
                } else {
                    rfIndicatorFrame.visibility = View.GONE
                }
            } else {
                clearChannelViews()
            }
        }

        private fun clearChannelViews() {
            tvChatName.text = ""
            ivChannelImage.controller = null
            tvMessage.visibility = View.GONE
            rfMessageImageFrame.visibility = View.GONE
            rfIndicatorFrame.visibility = View.GONE
        }

        fun setPalette(streamPalette: StreamPalette?) {
            // With no palette, the default light look is restored in full, so a recycled holder
            // does not keep colours from a themed one.
            if (streamPalette == null) {
                vSpacer.visibility = View.VISIBLE
                tvActor.typeface = FontHelper.normalTypeface
                tvTimestamp.typeface = FontHelper.normalTypeface
                tvChatName.typeface = FontHelper.boldLightTypeface
                tvActor.setTextColor(black)
                tvTimestamp.setTextColor(black)
                tvChatName.setTextColor(black)
                tvMessage.setTextColor(dark_grey)
                vSpacer.setBackgroundColor(separator)
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivIcon)
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivChannelImage)
            } else {
                tvActor.typeface = FontHelper.normalTypeface
                tvTimestamp.typeface = FontHelper.boldLightTypeface
                tvChatName.typeface = FontHelper.boldLightTypeface

                // On a BLACK background, both avatar placeholders stay the default icon whichever
                // text colour is picked below.
                if (streamPalette.backgroundType == StreamPalette.BackgroundType.BLACK) {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivIcon)
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivChannelImage)
                }

                if (StreamPalette.isDarkText(streamPalette)) {
                    tvActor.setTextColor(black)
                    tvTimestamp.setTextColor(black)
                    tvChatName.setTextColor(black)
                    tvMessage.setTextColor(black)
                    if (streamPalette.backgroundType != StreamPalette.BackgroundType.BLACK) {
                        UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, ivIcon)
                        UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, ivChannelImage)
                    }
                } else {
                    tvActor.setTextColor(white)
                    tvTimestamp.setTextColor(white)
                    tvChatName.setTextColor(white)
                    tvMessage.setTextColor(white)
                    if (streamPalette.backgroundType != StreamPalette.BackgroundType.BLACK) {
                        UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, ivIcon)
                        UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, ivChannelImage)
                    }
                }

                // The separator is visible only on BLACK backgrounds, where it uses the stronger
                // colour.
                if (streamPalette.backgroundType == StreamPalette.BackgroundType.BLACK) {
                    vSpacer.visibility = View.VISIBLE
                    vSpacer.setBackgroundColor(separator_stronger)
                } else {
                    vSpacer.visibility = View.GONE
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        @Suppress("UNCHECKED_CAST")
        val record = proxy.store.get(position) as CollectionMonitor.Record<String, AlertRecord>
        val alert = record.value
        // Stable ids come from the hash of the alert id. Two different ids with the same hash give
        // the same item id, which RecyclerView's stable-id handling cannot tell apart. A record
        // with a null value maps to NO_ID.
        return alert?.id.hashCode().toLong().takeIf { alert != null } ?: RecyclerView.NO_ID
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.alert_list_viewholder, parent, false)
        val viewHolder = ViewHolder(view)

        // The click lambda holds the adapter and holder only weakly. A holder that outlives the
        // adapter then does nothing on click.
        val thisWeak = WeakReference(this)
        val holderWeak = WeakReference(viewHolder)

        viewHolder.itemView.setOnClickListener {
            thisWeak.get()?.listener?.get()?.let { l ->
                holderWeak.get()?.let { vh ->
                    vh.record?.let { alert ->
                        try { l.onAlertSelected(alert) } catch (e: Exception) { e.printStackTrace() }
                    }
                }
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val modelRecord = proxy.store.get(position) as CollectionMonitor.Record<String, AlertRecord>
        // A record without a value hides the row and holds no alert until a value arrives.
        val model = modelRecord.value
        holder.itemView.visibility = if (model != null) View.VISIBLE else View.INVISIBLE
        if (model == null) {
            holder.record = null
            return
        }
        // A null readDate is replaced with the current time, so bind always gets a non-null date.
        // With no read date set, only alerts whose relevantDate is later than now show the unread
        // indicator.
        holder.bind(model, readDate ?: Date())
        // The palette is applied after bind, so its colours and placeholder icons override
        // anything bind left behind.
        holder.setPalette(streamPalette)
    }
}
