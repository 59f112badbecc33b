/*
 * Shows podcast episodes from a monitored collection store as RecyclerView rows, plus a "show
 * more" footer when in library mode. Each row holder fills its views from the podcast's attached
 * message. While the row is attached to the window, it also listens to playback state, library
 * updates and task changes, so the playing indicator and download progress stay current. An
 * optional stream palette recolours every row, and changing it rebinds them all. Clicks and
 * caption tag taps reach a weakly held Listener through weak references to the adapter and holder,
 * so a callback does nothing once either is gone.
 */
package com.aldenix.core.adapter

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.DateUtils
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.helper.tagging.TextController
import com.aldenix.core.helper.tagging.TextControllerDetector
import com.aldenix.core.managers.SHMediaLibraryManager
import com.aldenix.core.managers.SHMediaManager
import com.aldenix.core.model.Podcast
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.ui.CollectionMonitorHFAdapter
import com.aldenix.core.service.RxTaskService
import com.aldenix.core.service.AldenixMediaService
import com.aldenix.core.ui.utils.SwipeActions
import com.aldenix.core.views.DancingBars
import com.aldenix.core.views.RoundedFrameLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.math.floor

/**
 * isAdmin and libraryMode are passed into every row bind. libraryMode also decides whether the
 * footer is this adapter's own "show more" view.
 */
class PodcastsListAdapter(
    proxy: CollectionMonitorProxy<String, Podcast>,
    private val isAdmin: Boolean,
    private val libraryMode: Boolean
) : CollectionMonitorHFAdapter<String, Podcast, PodcastsListAdapter.ViewHolder>(proxy) {

    /**
     * Footer row used only when libraryMode is true. Its single button leads to
     * Listener.onShowMore.
     */
    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val showMoreEpisodes: RoundedFrameLayout = itemView.findViewById(R.id.showMoreEpisodes)
    }

    /**
     * Text controller for the caption. It appends a "read more" label and styles it. readmoreColor
     * is set by ViewHolder.setPalette before each update.
     */
    private class PodTextController : TextController() {
        var readmoreColor: Int? = null

        /**
         * The leading space keeps the label apart from the last word of the shortened caption.
         */
        override fun getReadMoreText(context: Context): String {
            return " " + context.getString(R.string.read_more_l)
        }

        /**
         * Spans the label range [start, end) with a colour, bold and a fixed size. The colour span
         * is added only when readmoreColor is set. Without it, the label keeps the TextView's own
         * text colour.
         */
        override fun applyReadMoreSpan(context: Context, spannableString: SpannableString, start: Int, end: Int) {
            // Color
            if (readmoreColor != null) {
                spannableString.setSpan(ForegroundColorSpan(readmoreColor!!), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Bold
            val boldSpan = StyleSpan(Typeface.BOLD)
            spannableString.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Size
            with (context.resources.displayMetrics) {
                // 14 converted from sp to pixels and truncated. For example, a scaledDensity of
                // 2.625 gives 36.75, which becomes 36 px.
                val fontSized = AbsoluteSizeSpan((14 * scaledDensity).toInt())
                spannableString.setSpan(fontSized, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Holds one episode row. bind fills it from a podcast, setPalette colours it, and attach and
     * detach manage its live subscriptions while it is on screen.
     */
    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), SwipeActions.SwipeViewHolderSupport {
        private val ivIcon: SimpleDraweeView = itemView.findViewById(R.id.ivIcon)
        internal val tvActor: TextView = itemView.findViewById(R.id.tvActor)
        private val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private val tvDuration: TextView = itemView.findViewById(R.id.tvDuration)
        internal val tvPlayStats: TextView = itemView.findViewById(R.id.tvPlayStats)
        val ivBtnPlayStats: ImageView = itemView.findViewById(R.id.btn_play)
        internal val playButton: RoundedFrameLayout = itemView.findViewById(R.id.play_button)
        internal val ivDownloadButton: ImageView = itemView.findViewById(R.id.iv_download_button)

        private val vSpacer: View = itemView.findViewById(R.id.spacer)
        
        private val dancingBars: DancingBars = itemView.findViewById(R.id.dancing_bars)
        private val tvPlay: TextView = itemView.findViewById(R.id.tvPlay)

        /**
         * The progress bar, its frame and its percentage label are driven only by
         * setDownloadProgress.
         */
        private var progressBar: ProgressBar = itemView.findViewById(R.id.circularProgressBar)
        private var progressBarFrame: FrameLayout = itemView.findViewById(R.id.circularProgressFrame)
        private var progressText: TextView = itemView.findViewById(R.id.circularProgressText)
        
        internal var openForum: RoundedFrameLayout = itemView.findViewById(R.id.openForum)
        private var tvOpenForum: TextView = itemView.findViewById(R.id.tvOpenForum)

        /**
         * Colours are resolved once in init, so later palette switches only reassign views and
         * never reload resources.
         */
        private val separator: Int
        private val black: Int
        private val white: Int
        private val trans: Int
        private val separator_stronger: Int
        private val dark_grey: Int
        private val light_gray: Int
        
        /**
         * Edge length in pixels for the square resize of the row thumbnail.
         */
        private val thumbSize: Int
        
        /**
         * Holds the three subscriptions made in attach. It is cleared rather than disposed, so the
         * same container can accept new subscriptions when the row is attached again.
         */
        private val compositeDisposable = CompositeDisposable()
        /**
         * Created on first access, and bound to tvMessage at that moment. onCreateItemHolder's
         * setDetector call is normally that first access.
         */
        private val textController: PodTextController by lazy {
            with (PodTextController()) {
                bindTo(tvMessage)
                this
            }
        }

        /**
         * The podcast currently shown. It is null for an empty slot, and every click handler
         * returns early when it is null.
         */
        var podcast: Podcast? = null

        /**
         * The latest playback state received in attach. updateState compares it against
         * currentMediaId.
         */
        var lastMedia : SHMediaManager.MediaControllerState? = null

        /**
         * Media id of the bound message, set in bind. It is what lets updateState tell whether
         * this row is the one playing.
         */
        var currentMediaId: String? = null

        private var textControllerDetector: TextControllerDetector? = null
        
        override fun onSwipeActionsActivated() {
            // TODO Not implemented
        }
        
        override fun onSwipeActionsDeactivated(force: Boolean) {
        }
        
        /**
         * Selecting a swipe action collapses an expanded caption.
         */
        override fun onSwipeActionsSelected() {
            textController.collapse()
        }

        init {
            separator = ContextCompat.getColor(itemView.context, R.color.separator)
            black = ContextCompat.getColor(itemView.context, R.color.black)
            white = ContextCompat.getColor(itemView.context, R.color.white)
            trans = ContextCompat.getColor(itemView.context, R.color.trans)
            separator_stronger = ContextCompat.getColor(itemView.context, R.color.separator_stronger)
            dark_grey = ContextCompat.getColor(itemView.context, R.color.dark_grey)
            light_gray = ContextCompat.getColor(itemView.context, R.color.ios_grey)

            val context = itemView.context
            // Dimension used as both width and height when resizing the icon request in bind.
            thumbSize = context.resources.getDimensionPixelSize(R.dimen.chat_list_image_size)
        }

        /**
         * Called from onViewAttachedToWindow. It subscribes to three streams, each handled on the
         * main thread, and all of them simply rerun updateState.
         */
        internal fun attach() {
            // Drop subscriptions left over from a previous attach
            compositeDisposable.clear()

            // Listen to media state updates
            compositeDisposable.add(SHMediaManager.getInstance().getMediaState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    lastMedia = state
                    // The state is stored before updateState runs, because updateState reads
                    // lastMedia.
                    updateState()
                })
            
            // Listen to download status changes so we can update the download button appropriately
            compositeDisposable.add(SHMediaLibraryManager.getInstance().updateSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A library update can change whether the message is stored, which hides or
                    // shows the download button.
                    updateState()
                })

            compositeDisposable.add(RxTaskService.taskChangedEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A task appearing or finishing changes whether the progress ring or the
                    // download button is shown.
                    updateState()
                })

            // Update state
            updateState()
        }

        /**
         * Called from onViewDetachedFromWindow. Resetting downloadDisposable to null lets the next
         * updateState subscribe to progress again.
         */
        internal fun detach() {
            compositeDisposable.clear()

            downloadDisposable?.dispose()
            downloadDisposable = null
        }

        /**
         * Subscription to the current store task's progress stream. A null value means "not
         * subscribed", and updateState uses that as its signal to subscribe.
         */
        private var downloadDisposable : Disposable? = null

        private fun setDownloadProgress(visible: Boolean, p: Float) {
            // Scales the fraction to a whole percent, rounding down. For example, 0.456 becomes
            // 45.6, floors to 45 and is shown as "45%".
            val progress = floor(p * 100).toInt()
            progressBarFrame.visibility = if (visible) View.VISIBLE else View.GONE
            progressBar.progress = progress
            // Formatted with the default locale, so the digits follow the device's number style.
            val progressStr = java.lang.String.format(Locale.getDefault(), "%d%%", progress)
            progressText.text = progressStr
        }

        /**
         * Recomputes the playing indicator and the download UI from lastMedia, currentMediaId and
         * the podcast's attached message. It runs on every stream event and at the end of bind.
         */
        private fun updateState() {
            // Dancing bars appear only when the latest state is for this row's media id and is
            // playing. INVISIBLE keeps the play label's space in the layout.
            if (lastMedia != null && lastMedia!!.id == currentMediaId && lastMedia!!.isPlaying) {
                tvPlay.visibility = View.INVISIBLE
                dancingBars.visibility = View.VISIBLE
            } else {
                tvPlay.visibility = View.VISIBLE
                dancingBars.visibility = View.INVISIBLE
            }

            val message = podcast?.attachedMessage
            // The running store task is looked up by the task id derived from the message id.
            // There is no task when the podcast or its message is missing.
            val task = if (podcast != null && message != null) {
                RxTaskService.findTask(SHMediaLibraryManager.storeMediaTaskId(message.id))
            } else {
                null
            }

            val stored = podcast != null && message != null && message.isStored

            // With no task, any progress subscription is dropped and the ring is hidden with zero
            // progress.
            if (task == null) {
                downloadDisposable?.dispose()
                downloadDisposable = null

                setDownloadProgress(false, 0f)
            } else {
                // Subscribes only when no subscription exists. The ring is first seeded with the
                // task's current progress, then follows each value the stream emits.
                if (downloadDisposable == null) {
                    setDownloadProgress(true, task.progress)
                    downloadDisposable = task.progressUpdatesHot.subscribe { p ->
                        setDownloadProgress(true, p)
                    }
                }
            }

            // The download button is hidden while a task exists or once the message is stored. In
            // either state it shows no action.
            ivDownloadButton.visibility = if (task != null || stored) View.GONE else View.VISIBLE
        }

        /**
         * Fills the row from the podcast's attached message. It must run before setPalette, which
         * recolours these views and refreshes the caption.
         */
        fun bind(podcast: Podcast, isAdmin: Boolean, libraryMode: Boolean) {
            this.podcast = podcast
            // The podcast is recorded before this check. So when there is no attached message,
            // clicks still report this podcast, but nothing else is bound and updateState is not
            // called here.
            val message = podcast.attachedMessage ?: return
            val category = podcast.attachedCategory
            // Must be set before updateState at the end, so the playing check uses this row's id.
            currentMediaId = AldenixMediaService.messageToMediaId(message)

            val context = itemView.context

            tvActor.text = message.title

            // caption
            textController.setText(message.caption)

            // date
            tvDate.text = DateUtils.dateStringShort(message.serverTimestampDate)

            // message.duration is divided by 60 and truncated. For example, 125 gives 2, and that
            // same count picks the plural form and fills the text.
            val duration = (message.duration / 60).toInt()
            tvDuration.text = itemView.context.resources.getQuantityString(R.plurals.minutes_short, duration, duration)

            // plays
            tvPlayStats.text = context.resources.getQuantityString(R.plurals.plays, message.playsCount.toInt(), StringUtils.suffixedNumber(message.playsCount))
            // The plural form is picked from playsCount as an Int, while the displayed number
            // comes from suffixedNumber. Both play-stat views appear only when the count is above
            // zero, the user is an admin and the list is not in library mode.
            tvPlayStats.visibility = if (message.playsCount > 0 && isAdmin && !libraryMode) View.VISIBLE else View.GONE
            ivBtnPlayStats.visibility = if (message.playsCount > 0 && isAdmin && !libraryMode) View.VISIBLE else View.GONE

            // open Forum
            if (message.linkedForumId.isNullOrEmpty()) {
                // The forum button appears only when the message links to a non-empty forum id.
                openForum.visibility = View.GONE
            } else {
                openForum.visibility = View.VISIBLE
            }

            // icon - the category thumb wins over the message thumb
            var path = message.displayThumb
            var path64 = message.thumb64
            if (category?.thumb.isNullOrEmpty()) {
                // show base icon
            } else {
                path = category?.thumb
                path64 = category?.thumb64
            }

            // syncDisc is passed true when there is no thumb64 value. The thumb64 value serves as
            // the thumbnail while the full image at path loads, resized to thumbSize square.
            FrescoHelper.loadInto(ivIcon)
                .syncDisc(path64.isNullOrEmpty())
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbSize,thumbSize))
                .thumbnail(path64)
                .uri(path)
                .load()

            // Refreshes the indicator and download UI now that podcast and currentMediaId belong
            // to this row.
            updateState()
        }

        /**
         * Keeps the detector and passes it on to the lazily created caption controller, creating
         * that controller if needed.
         */
        fun setDetector(textControllerDetector: TextControllerDetector) {
            this.textControllerDetector = textControllerDetector
            textController.setDetector(textControllerDetector)
        }

        /**
         * A null palette gives the default black-on-white styling. Otherwise the play button is
         * inverted and the text colour follows isDarkText. Both paths end by refreshing the
         * caption so the new read-more colour applies.
         */
        fun setPalette(palette: StreamPalette?) {
            val context = tvActor.context

            if (palette == null) {
                // open Forum
                openForum.setBackgroundResource(R.drawable.ic_gradient_rectangle_left)
                tvOpenForum.setBackgroundResource(R.drawable.feed_forward_background)
                // A zero stroke width removes the forum button's outline in the default style.
                openForum.strokeWidth = 0f

                // play Button
                playButton.setBackgroundColor(white)
                playButton.strokeColor = black
                dancingBars.primaryColor = black
                tvPlay.setTextColor(black)

                tvOpenForum.typeface = FontHelper.boldLightTypeface
                tvMessage.typeface = FontHelper.normalTypeface
                tvPlay.typeface = FontHelper.normalTypeface

                // main labels
                tvOpenForum.setTextColor(black)
                tvActor.setTextColor(black)
                tvMessage.setTextColor(black)

                tvDate.setTextColor(black)
                tvDuration.setTextColor(black)

                tvPlayStats.setTextColor(black)
                ivDownloadButton.setColorFilter(black)

                // icon
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivIcon)

                // The read-more label gets light grey only without a palette. With a palette it
                // stays null, so the label matches the caption colour.
                textController.readmoreColor = light_gray
            } else {
                // open Forum
                openForum.strokeWidth = 0.7f * context.resources.displayMetrics.density
                tvOpenForum.setBackgroundResource(R.color.trans)

                textController.readmoreColor = null

                // play Button
                playButton.setBackgroundColor(black)
                playButton.strokeColor = white
                dancingBars.primaryColor = white
                tvPlay.setTextColor(white)

                // BLACK backgrounds always use the default icon. The dark and light branches below
                // skip their icon change for BLACK, so this choice stands.
                if (palette.backgroundType == StreamPalette.BackgroundType.BLACK) {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivIcon)
                }

                // isDarkText chooses between black and white for the labels, the download tint and
                // the forum outline.
                if (StreamPalette.isDarkText(palette)) {
                    // open Forum
                    openForum.strokeColor = black
                    openForum.setBackgroundColor(trans)

                    // main labels
                    tvOpenForum.setTextColor(black)
                    tvActor.setTextColor(black)
                    tvMessage.setTextColor(black)
                    tvDate.setTextColor(black)
                    tvDuration.setTextColor(black)
                    tvPlayStats.setTextColor(black)
                    ivDownloadButton.setColorFilter(black)

                    // PLAY Button
                    playButton.strokeColor = black

                    // icon
                    if (palette.backgroundType != StreamPalette.BackgroundType.BLACK) {
                        UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, ivIcon)
                    }
                } else {
                    // open Forum
                    openForum.strokeColor = white
                    openForum.setBackgroundColor(trans)

                    // main labels
                    tvOpenForum.setTextColor(white)
                    tvActor.setTextColor(white)
                    tvMessage.setTextColor(white)
                    tvDate.setTextColor(white)
                    tvDuration.setTextColor(white)
                    tvPlayStats.setTextColor(white)
                    ivDownloadButton.setColorFilter(white)

                    // icon
                    if (palette.backgroundType != StreamPalette.BackgroundType.BLACK) {
                        UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, ivIcon)
                    }
                }

                // Other
                if (palette.backgroundType == StreamPalette.BackgroundType.BLACK) {
                    // The stronger separator colour is applied to the spacer only for BLACK
                    // backgrounds.
                    vSpacer.setBackgroundColor(separator_stronger)
                }
            }

            // Reapplies the caption text so the read-more colour set above takes effect.
            textController.update()
        }
    }

    /**
     * One palette shared by all rows. setPalette reads it on each bind, and colorForTextObjectType
     * reads it for tag colours.
     */
    private var streamPalette: StreamPalette? = null

    /**
     * Rows are rebound only when the new palette differs by equality, which avoids a full refresh
     * for a repeated value.
     */
    fun setStreamPalette(streamPalette: StreamPalette?) {
        if (this.streamPalette != streamPalette) {
            this.streamPalette = streamPalette
            notifyDataSetChanged()
        }
    }

    init {
        // Stable ids come from getItemFixedId.
        setHasStableIds(true)
    }

    /**
     * Callbacks for row actions. Each one except onShowMore receives the podcast bound to the
     * holder at the moment of the click.
     */
    interface Listener {
        fun onShowMore()
        fun onOpenForum(podcast: Podcast)
        fun onPlayButton(podcast: Podcast)
        fun onSaveButton(podcast: Podcast)
        fun onPlayStatus(podcast: Podcast)
        fun onTextObjectSelected(podcast: Podcast, obj: TextControllerDetector.TextObject, isLongPress: Boolean)
    }
    
    /**
     * Starts empty, so any click before setListener is ignored. The weak reference means the
     * adapter does not keep the listener alive.
     */
    private var listener: WeakReference<Listener> = WeakReference(null)

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    /**
     * In library mode the footer is this adapter's own view. Otherwise the base adapter's footer
     * is used.
     */
    override fun onCreateFooterHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        if (libraryMode) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.podcasts_footer_viewholder, parent, false)
            val vh = FooterHolder(itemView)

            // The click handler holds the adapter only weakly and does nothing once the adapter or
            // listener is gone.
            val adapterRef = WeakReference(this)
            vh.showMoreEpisodes.setOnClickListener {
                val adapter = adapterRef.get() ?: return@setOnClickListener
                val listener = adapter.listener.get() ?: return@setOnClickListener
                listener.onShowMore()
            }
            return vh
        }
        return super.onCreateFooterHolder(parent)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.podcasts_list_viewholder, parent, false)
        val vh = ViewHolder(itemView)

        // The row's handlers capture only these weak references, so they never keep the adapter or
        // holder alive.
        val adapterRef : WeakReference<PodcastsListAdapter> = WeakReference(this)
        val viewHolderRef : WeakReference<ViewHolder> = WeakReference(vh)

        // Each styling hook asks the adapter first. It falls back to the detector's default when
        // the adapter is gone or returns null.
        vh.setDetector(object : TextControllerDetector() {
            override fun colorForType(type: ObjectType): Int? {
                val adapter = adapterRef.get() ?: return super.colorForType(type)
                // A non-null colour is returned only when the palette has no background. Otherwise
                // the default colour is used.
                return adapter.colorForTextObjectType(type) ?: return super.colorForType(type)
            }

            override fun styleForType(type: ObjectType): Int? {
                val adapter = adapterRef.get() ?: return super.styleForType(type)
                return adapter.styleForTextObjectType(type) ?: return super.styleForType(type)
            }

            override fun sizeForType(type: ObjectType): Int? {
                val adapter = adapterRef.get() ?: return super.sizeForType(type)
                // sizeForTextObjectType never returns null, so the default size is used only when
                // the adapter is gone.
                return adapter.sizeForTextObjectType(type) ?: return super.sizeForType(type)
            }

            override fun replacementForObject(obj: TextObject): String? {
                val adapter = adapterRef.get() ?: return super.replacementForObject(obj)
                // Only links get a replacement, namely their host. Other objects keep the default.
                return adapter.replacementForTextObject(obj) ?: return super.replacementForObject(obj)
            }

            // A tap reports the object with isLongPress false. The call is dropped if the object
            // is not a TextObject or the row has no podcast.
            override fun onTextControllerObjectSelected(controller: TextController, `object`: Any) {
                val adapter = adapterRef.get() ?: return
                val listener = adapter.listener.get() ?: return

                val viewHolder = viewHolderRef.get() ?: return
                val podcast = viewHolder.podcast ?: return

                val obj = `object` as? TextObject ?: return

                listener.onTextObjectSelected(podcast, obj, false)
            }

            // A long press reports the same way as a tap, but with isLongPress true.
            override fun onTextControllerObjectLongClick(controller: TextController, `object`: Any?) {
                val adapter = adapterRef.get() ?: return
                val listener = adapter.listener.get() ?: return

                val viewHolder = viewHolderRef.get() ?: return
                val podcast = viewHolder.podcast ?: return

                val obj = `object` as? TextObject ?: return

                listener.onTextObjectSelected(podcast, obj, true)
            }
        })

        // Tapping the title starts playback, the same as the play button.
        vh.tvActor.setOnClickListener {
            val adapter = adapterRef.get() ?: return@setOnClickListener

            val listener = adapter.listener.get() ?: return@setOnClickListener

            val viewHolder = viewHolderRef.get() ?: return@setOnClickListener
            val podcast = viewHolder.podcast ?: return@setOnClickListener
            listener.onPlayButton(podcast)           
        }

        vh.playButton.setOnClickListener {
            val adapter = adapterRef.get() ?: return@setOnClickListener

            val listener = adapter.listener.get() ?: return@setOnClickListener

            val viewHolder = viewHolderRef.get() ?: return@setOnClickListener
            val podcast = viewHolder.podcast ?: return@setOnClickListener
            listener.onPlayButton(podcast)
        }

        // Reported as a save request. The button is visible only while there is no task and the
        // message is not stored.
        vh.ivDownloadButton.setOnClickListener {
            val adapter = adapterRef.get() ?: return@setOnClickListener

            val listener = adapter.listener.get() ?: return@setOnClickListener

            val viewHolder = viewHolderRef.get() ?: return@setOnClickListener
            val podcast = viewHolder.podcast ?: return@setOnClickListener

            listener.onSaveButton(podcast)
        }

        // The play-stats icon and label both report onPlayStatus. They are visible only under the
        // conditions set in bind.
        vh.ivBtnPlayStats.setOnClickListener {
            val adapter = adapterRef.get() ?: return@setOnClickListener
            val listener = adapter.listener.get() ?: return@setOnClickListener
            val viewHolder = viewHolderRef.get() ?: return@setOnClickListener
            val podcast = viewHolder.podcast ?: return@setOnClickListener
            listener.onPlayStatus(podcast)
        }

        vh.tvPlayStats.setOnClickListener {
            val adapter = adapterRef.get() ?: return@setOnClickListener

            val listener = adapter.listener.get() ?: return@setOnClickListener

            val viewHolder = viewHolderRef.get() ?: return@setOnClickListener
            val podcast = viewHolder.podcast ?: return@setOnClickListener

            listener.onPlayStatus(podcast)
        }

        // The forum button is visible only for messages with a linked forum id.
        vh.openForum.setOnClickListener {
            val adapter = adapterRef.get() ?: return@setOnClickListener
            val listener = adapter.listener.get() ?: return@setOnClickListener

            val viewHolder = viewHolderRef.get() ?: return@setOnClickListener
            val podcast = viewHolder.podcast ?: return@setOnClickListener
            listener.onOpenForum(podcast)
        }

        return vh
    }

    override fun onBindItemHolder(holder: ViewHolder, position: Int) {
        // A slot without a value is hidden and holds no podcast until a value arrives.
        val podcast = proxy.store[position].value
        // INVISIBLE keeps the row's height, so the list layout does not jump when the value
        // arrives.
        holder.itemView.visibility = if (podcast != null) View.VISIBLE else View.INVISIBLE
        if (podcast == null) {
            // Clearing the podcast makes every click handler on this row return early.
            holder.podcast = null
            return
        }
        holder.bind(podcast, isAdmin, libraryMode)
        // Runs after bind so the palette colours override bind's views and the caption is
        // refreshed with the read-more colour.
        holder.setPalette(streamPalette)
    }

    /**
     * Tags get the blue tag colour only when the palette has no background. With a background,
     * null lets the detector use its default colour.
     */
    private fun colorForTextObjectType(type: TextControllerDetector.ObjectType): Int? {
        return if (!StreamPalette.hasBackground(streamPalette)) {
            ContextCompat.getColor(AldenixBuddyApplication.getInstance(), R.color.tag_blue)
        } else null
    }

    /**
     * Every detected text object is drawn bold, whatever its type.
     */
    private fun styleForTextObjectType(type: TextControllerDetector.ObjectType): Int? {
        return Typeface.BOLD
    }

    /**
     * 12 sp converted to pixels and truncated. For example, a scaledDensity of 3.0 gives 36 px.
     */
    private fun sizeForTextObjectType(type: TextControllerDetector.ObjectType): Int {
        return (12 * AldenixBuddyApplication.getInstance().resources.displayMetrics.scaledDensity).toInt()
    }

    private fun replacementForTextObject(obj: TextControllerDetector.TextObject): String? {
        if (obj.type == TextControllerDetector.ObjectType.LINK || obj.type == TextControllerDetector.ObjectType.LINK_PRIMARY) {
            try {
                val uri = Uri.parse(if (obj.value.startsWith("http")) obj.value else "http://" + obj.value)
                return uri.host
            } catch (ignored: Exception) {}
        }

        return null
    }

    /**
     * Footer holders are skipped by the safe cast. Only episode rows subscribe while visible.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        (holder as? ViewHolder)?.attach()
    }

    /**
     * Paired with attach. Detaching clears the stream subscriptions and the download progress
     * subscription.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        (holder as? ViewHolder)?.detach()
    }

    /**
     * The item id is the hash code of the podcast id. Empty slots all report -1.
     */
    override fun getItemFixedId(position: Int): Long {
        val podcast: Podcast? = proxy.store[position].value
        if (podcast != null) {
            return podcast.id.hashCode().toLong()
        }
        return -1
    }
}
