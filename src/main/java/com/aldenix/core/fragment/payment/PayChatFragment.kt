/*
 * Shows a full-height bottom sheet that follows the current media playback state and the chat
 * message that state belongs to. While started, it subscribes to SHMediaManager media states on
 * the main thread. Each state is mapped to a message component, a message monitor is opened or
 * reused for that message, and the title, subtitle and thumbnail are refreshed from the media
 * metadata and the latest message. A palette load runs each time the display icon URI changes.
 * onStart paints the navigation bar black and keeps the old color, which onStop puts back before
 * it drops the subscriptions and the monitor.
 */
package com.aldenix.core.fragment.payment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.aldenix.core.R
import com.aldenix.core.activity.HomePageActivity
import com.aldenix.core.base.BaseActivity
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.SHMediaManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.service.AldenixMediaService
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class PayChatFragment : BottomSheetDialogFragment() {
    /**
     * Holds the media-state subscription made in onStart; onStop clears it.
     */
    private val compositeDisposable = CompositeDisposable()
    private var tvTitle: TextView? = null
    private var tvSubTitle: TextView? = null
    private var commissions: TextView? = null
    private var price: TextView? = null
    private var ivIcon: SimpleDraweeView? = null
    private var ivCloseIcon: View? = null
    private var colorDisposable: Disposable? = null
    /**
     * Edge in pixels of the square thumbnail; onCreateView replaces it with the dimen_22dp
     * resource, so 22 only holds until a view exists.
     */
    private var thumbSize = 22
    /**
     * Starts as the class's simple name rather than null, so the first media state differs from it
     * even when its icon URI is null, and one palette load runs.
     */
    private var lastImageUri: String? = PayChatFragment::class.java.simpleName
    private var lastIconUri: String? = PayChatFragment::class.java.simpleName
    /**
     * Navigation bar color from before onStart; null means there is nothing to restore.
     */
    private var savedColor: Int? = null
    /**
     * Watches the message behind the current media item; it is replaced only when the watched
     * message id changes.
     */
    private var messageMonitor: MonitorStore.Reference<String, Message, SHMessageManager.MessageMonitor>? = null
    private var lastMessage: Message? = null
    /**
     * Subscription to the monitor's UI events; it is rebuilt for every media state.
     */
    private var updateDisposable: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing runs each time the dialog is shown; a dialog that is not a BottomSheetDialog, or
        // has no design_bottom_sheet view, is left as it is.
        dialog.setOnShowListener { d ->
            (d as? BottomSheetDialog)?.let { bottomSheetDialog ->
                val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheet?.let {
                    setupFullHeight(it)
                }
            }
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        val screenHeight = requireContext().resources.displayMetrics.heightPixels
        // A peek height equal to the screen height, a MATCH_PARENT layout and the expanded state
        // together make the sheet cover the whole screen instead of stopping at a partial peek.
        behavior.peekHeight = screenHeight
        // If the view has no layout params yet, null is assigned back and only the behavior
        // settings take effect.
        bottomSheet.layoutParams = bottomSheet.layoutParams?.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.background = ContextCompat.getDrawable(requireContext(), R.color.trans)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.pay_chat_fragment, container, false)
        thumbSize = view.context.resources.getDimensionPixelSize(R.dimen.dimen_22dp)
        ivCloseIcon = view.findViewById(R.id.ivCloseIcon)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubtitle)
        commissions = view.findViewById(R.id.tvTitle)
        price = view.findViewById(R.id.tvSubtitle)
        ivIcon = view.findViewById(R.id.ivIcon)
        ivCloseIcon?.setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * Drops every view reference so the fragment keeps nothing from a destroyed hierarchy, and
     * cancels a palette load that is still running.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        colorDisposable?.dispose()
        colorDisposable = null

        ivCloseIcon = null
        tvTitle = null
        tvSubTitle = null
        price = null
        commissions = null
        ivIcon = null
    }

    /**
     * Swaps the activity's navigation bar color and returns the color it replaced, so the caller
     * can restore it later. It returns null below Lollipop, when the window is null, or when
     * requireActivity throws because the fragment is detached; that exception is caught and
     * printed.
     */
    fun updateSystemBarColor(color: Int): Int? {
        try {
            val window: Window? = requireActivity().window
            var realSavedColor : Int? = null

            window?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    realSavedColor = it.navigationBarColor
                    it.navigationBarColor = color
                }
            }
            return realSavedColor
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A state with no id means nothing is playing, so the sheet closes. Images reload only when
     * their URI differs from the last one, so repeated states for the same item redraw only the
     * text.
     */
    private fun updateMessageData(mediaState: SHMediaManager.MediaControllerState, message: Message?) {
        if (mediaState.id == null) {
            dismiss()
            return
        }
        tvTitle?.text = mediaState.metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE) ?: "Unnamed"
        tvSubTitle?.text = mediaState.metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
        val uri = mediaState.metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
        val iconUri = message?.displayThumb
        if (lastImageUri != uri) {
            lastImageUri = uri
            // Only the newest palette load may deliver, so the previous one is cancelled first; a
            // failed load goes to updateColorInfo(null), which falls back to white.
            colorDisposable?.dispose()
            colorDisposable = FrescoHelper.loadBitmap(uri, FrescoHelper.LoadOptions.info().generatePalette(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> updateColorInfo(result) }, { e -> updateColorInfo(null) })
        }

        if (lastIconUri != iconUri) {
            lastIconUri = iconUri
            // The thumbnail comes from the message rather than from the media metadata, and it is
            // loaded at thumbSize by thumbSize through the small image cache.
            ivIcon?.let { icon ->
                FrescoHelper.loadInto(icon)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbSize, thumbSize))
                    .uri(iconUri)
                    .load()
            }
        }
    }

    private fun setupGradientWith(@ColorInt color: Int) {
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0, color, 0)).apply {
            gradientType = GradientDrawable.LINEAR_GRADIENT
        }
    }

    private fun updateColorInfo(result: FrescoHelper.LoadResult?) {
        // getLightVibrantColor returns its argument when the palette has no such swatch, so white
        // is used both then and when no palette arrived.
        setupGradientWith(result?.palette?.getLightVibrantColor(Color.WHITE) ?: Color.WHITE)
    }


    /**
     * Maps the media id to a message component. The old event subscription is always dropped
     * first, so at most one subscription feeds updateMessageData.
     */
    private fun updateMedia(mediaState: SHMediaManager.MediaControllerState) {
        val component: AldenixMediaService.Companion.MessageComponent? = mediaState.id?.let { id ->
            AldenixMediaService.messageComponentFromMedia(id)
        }
        val updateDisposable = updateDisposable
        updateDisposable?.dispose()
        this.updateDisposable = null
        if (component != null) {
            // Null when no monitor is open, in which case the comparison decides whether a new
            // monitor is needed.
            val messageId = messageMonitor?.get()?.getMessageId()
            if (messageId != component.messageId) {
                lastMessage = null
                messageMonitor?.close()
                messageMonitor = SHMessageManager.watchForMessage(component.channelId, component.baseId, component.messageId, component.channelType, true)
            }
            // Draws at once with the last known message (null right after a switch), so the text
            // updates before the monitor emits anything.
            updateMessageData(mediaState, lastMessage)

            // Each later event is stored in lastMessage and redrawn against the mediaState
            // captured here; the next media state replaces this subscription.
            this.updateDisposable = messageMonitor?.get()?.eventSourceUi?.subscribe({ event ->
                val message = event.value
                this.lastMessage = message

                updateMessageData(mediaState, message)
            })
        }
        else {
            // Media that maps to no message component closes the monitor and shows the metadata
            // alone.
            lastMessage = null
            messageMonitor?.close()
            messageMonitor = null
            updateMessageData(mediaState, null)
        }
    }

    private fun openForum() {
        lastMessage?.linkedForum?.let { forum ->
            // Trying to open same chat which is currently opened
            if (checkForum(forum)) {
                dismiss()
                return@let
            }
            savedColor?.let { color ->
                updateSystemBarColor(color)
                savedColor = null
            }
            navigate(ActionGoChat(forum, ActionGoChat.Type.JUST_OPEN))
        }
    }

    private fun checkForum(forum: Forum): Boolean {
        val activity = try {
            requireActivity() as HomePageActivity
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return activity.topStreamBase?.id == forum.id
    }

    private fun navigate(action: NavigationAction) {
        try {
            (requireActivity() as BaseActivity).navigate(action)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // Every media state is handled on the main thread because it writes to views.
        SHMediaManager.getMediaState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mediaState -> updateMedia(mediaState) }
                .addTo(compositeDisposable)

        // The returned color is kept so onStop can put it back.
        savedColor = updateSystemBarColor(Color.BLACK)
    }

    override fun onStop() {
        super.onStop()
        savedColor?.let { color ->
            updateSystemBarColor(color)
            savedColor = null
        }
        // clear() rather than dispose() keeps the container usable, so the next onStart can add a
        // new subscription to it.
        compositeDisposable.clear()
        messageMonitor?.let {
            it.close()
            messageMonitor = null
        }
        updateDisposable?.dispose()
        updateDisposable = null
    }
}
