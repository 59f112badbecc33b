/*
 * Shows the currently playing media as a full-height bottom sheet player, driven by the media
 * state stream from SHMediaManager. onStart subscribes to that stream and turns the navigation bar
 * black. Each state goes to updateMedia, which maps the media id to a message, keeps one message
 * monitor per message id, and passes the state plus the latest watched Message to
 * updateMessageData. updateMessageData refreshes the controls and text, and reloads images and
 * palette colors only when their uri changes. onStop restores the bar color and releases the
 * subscriptions and the monitor; onDestroyView drops every view reference.
 */
package com.aldenix.core.fragment.podcast

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.SHMediaManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.service.AldenixMediaService
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.utils.MediaSessionPlayerController
import com.aldenix.core.views.MediaPlayerControlView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.lang.ref.WeakReference

class PlayerFragment: BottomSheetDialogFragment() {

    /**
     * Holds the media state subscription from onStart. It is cleared rather than disposed in
     * onStop, so the same container can be reused on the next onStart.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Pixel size of the square icon resize; onCreateView replaces this default with the dimension
     * resource.
     */
    private var thumbSize: Int = 22
    // Initialized to a value no real uri matches so the first update always loads
    private var lastImageUri: String? = PlayerFragment::class.java.simpleName
    /**
     * Uses the same sentinel as lastImageUri, so the first update loads the icon even when the
     * message has no thumb.
     */
    private var lastIconUri: String? = PlayerFragment::class.java.simpleName
    /**
     * Latest Message emitted by the monitor. It is reset to null whenever the watched message
     * changes, so an older message's data is never shown. openForum reads it.
     */
    private var lastMessage: Message? = null
    /**
     * Watches the message behind the current media. It is replaced only when the message id
     * changes, and closed when no message applies or in onStop.
     */
    private var messageMonitor: MonitorStore.Reference<String, Message, SHMessageManager.MessageMonitor>? = null
    /**
     * Subscription to the monitor's UI events. Its closure captures one mediaState, so it is
     * disposed on every updateMedia call and in onStop.
     */
    private var updateDisposable: Disposable? = null

    val playerController = MediaSessionPlayerController()

    private var podcastPlaceholder: ImageView? = null
    private var backgroundView: View? = null
    private var playButton: ImageView? = null
    private var mediaPlayer: MediaPlayerControlView? = null
    private var ivCloseIcon: View? = null
    private var tvTitle: TextView? = null
    private var tvSubTitle: TextView? = null
    private var forumLinkButton: View? = null
    private var ivBigImage: SimpleDraweeView? = null
    private var ivIcon: SimpleDraweeView? = null
    /**
     * Pending palette load for the big image. It is disposed before a new one starts, so a slow
     * earlier load cannot overwrite the colors of a newer image.
     */
    private var colorDisposable: Disposable? = null

    /**
     * Navigation bar color from before the player changed it. null means there is nothing to
     * restore; it is restored once, in onStop or before navigating to a forum.
     */
    private var savedColor: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom sheet view exists only once the dialog is shown, so sizing is done in the
        // show listener.
        dialog.setOnShowListener { d ->
            val bsd = d as? BottomSheetDialog
            bsd?.findViewById<View>(R.id.design_bottom_sheet)?.apply {
                setupFullHeight(this)
            }
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        // A peek height equal to the screen height keeps the sheet from opening partly collapsed.
        behavior.peekHeight = requireContext().resources.displayMetrics.heightPixels
        bottomSheet.layoutParams?.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Assigning the layout params back makes the view lay out again, so the MATCH_PARENT
        // height takes effect.
        bottomSheet.layoutParams = (bottomSheet.layoutParams)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.background = ContextCompat.getDrawable(requireContext(), R.color.trans)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The click listeners hold the fragment only weakly and do nothing once it is gone.
        val reference: WeakReference<PlayerFragment> = WeakReference(this)
        val view = inflater.inflate(R.layout.player_fragment, container, false)

        thumbSize = view.context.resources.getDimensionPixelSize(R.dimen.dimen_22dp)

        podcastPlaceholder = view.findViewById(R.id.podcastPlaceholder)
        backgroundView = view.findViewById(R.id.backgroundView)
        playButton = view.findViewById(R.id.playButton)
        mediaPlayer = view.findViewById(R.id.playerControl)
        ivCloseIcon = view.findViewById(R.id.ivCloseIcon)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubtitle)
        forumLinkButton = view.findViewById(R.id.forumLinkButton)
        ivIcon = view.findViewById(R.id.ivIcon)
        ivBigImage = view.findViewById(R.id.ivBigImage)

        ivCloseIcon?.setOnClickListener {
            reference.get()?.dismiss()
        }

        mediaPlayer?.setTypeface(FontHelper.normalTypeface)
        // Binding the control view lets the controller drive it; onDestroyView unbinds it with
        // null.
        playerController.bindControlView(mediaPlayer)
        playButton?.setOnClickListener {
            reference.get()?.apply {
                playerController.onPlayClick(mediaPlayer)
            }
        }
        forumLinkButton?.setOnClickListener {
            reference.get()?.openForum()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        colorDisposable?.dispose()
        colorDisposable = null

        podcastPlaceholder = null
        backgroundView = null
        ivCloseIcon = null
        tvSubTitle = null
        tvTitle = null
        forumLinkButton = null
        ivBigImage = null
        ivIcon = null
        mediaPlayer = null
        playButton = null
        // Unbinding keeps the controller from updating a view that was destroyed.
        playerController.bindControlView(null)
    }

    /**
     * Returns the previous navigation bar color so the caller can restore it. It returns null when
     * no activity is attached, the window is null, or the SDK is below 21. For example, onStart
     * passes BLACK and keeps the old color in savedColor.
     */
    fun updateSystemBarColor(color: Int): Int? {
        var currentColor: Int? = null
        val activity: Activity = try {
            requireActivity()
        } catch (err: Exception) {
            err.printStackTrace()
            return currentColor
        }
        activity.window?.let { window ->
            // Navigation bar color can only be changed on Android 5.0 (SDK >= 21)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentColor = window.navigationBarColor
                window.navigationBarColor = color
            }
        }
        return currentColor
    }

    private fun updateMessageData(mediaState: SHMediaManager.MediaControllerState, message: Message?) {
        // Close the player if there is nothing playing
        if (mediaState.id == null) {
            dismiss()
            return
        }

        // Update the play button
        if (mediaState.isPlaying) {
            playButton?.setImageResource(R.drawable.ic_pause_2)
        } else {
            playButton?.setImageResource(R.drawable.ic_play_button)
        }

        // Update the content
        tvTitle?.text = mediaState.metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE) ?: "Unnamed"
        tvSubTitle?.text = mediaState.metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
        forumLinkButton?.apply {
            // A null message or a blank linked forum id hides the forum button.
            visibility = if(message?.linkedForumId.isNullOrBlank()){
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        val currentImageUri = mediaState.metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
        val messageImageUri = message?.displayThumb

        // The image and palette reload only when the uri changes. A play/pause state with the same
        // uri therefore only touches the button and text.
        if (lastImageUri != currentImageUri) {
            lastImageUri = currentImageUri
            ivBigImage?.apply {
                // A blank uri shows the placeholder and clears the drawee, including its hierarchy
                // state.
                if (currentImageUri.isNullOrBlank()) {
                    podcastPlaceholder?.visibility = View.VISIBLE
                    hierarchy.reset()
                    setImageURI("")
                } else {
                    podcastPlaceholder?.visibility = View.GONE
                    FrescoHelper.loadInto(this)
                        .uri(currentImageUri)
                        .thumbnail(message?.thumb64)
                        .load()
                }
            }

            // Update the color using the image
            colorDisposable?.dispose()
            // Success and error both go to updateColorInfo; an error passes null, which gives the
            // white and black defaults.
            colorDisposable = FrescoHelper.loadBitmap(currentImageUri, FrescoHelper.LoadOptions.info().generatePalette(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateColorInfo(it)
                }, {
                    updateColorInfo(null)
                })
        }

        // Before the monitor emits, message is null, so this loads a null uri once and reloads
        // when the real thumb arrives.
        if (lastIconUri != messageImageUri) {
            lastIconUri = messageImageUri
            ivIcon?.apply {
                FrescoHelper.loadInto(this)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbSize, thumbSize))
                    .uri(messageImageUri)
                    .load()
            }
        }

        // Rebinds the controller to the media id on every update, including ones with unchanged
        // images.
        playerController.bindMedia(mediaState.id)
    }

    /**
     * The color fades in from transparent at the top and back out at the bottom, so it is
     * strongest in the middle of backgroundView.
     */
    private fun setupGradientWith(color: Int) {
        val colors = intArrayOf(
            Color.TRANSPARENT,
            color,
            Color.TRANSPARENT
        )
        val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradient.gradientType = GradientDrawable.LINEAR_GRADIENT
        backgroundView?.background = gradient
    }

    /**
     * Light vibrant drives the background gradient and dark vibrant drives the forum button. A
     * missing result, palette or swatch falls back to white and black.
     */
    private fun updateColorInfo(result: FrescoHelper.LoadResult?) {
        setupGradientWith(result?.palette?.getLightVibrantColor(Color.WHITE) ?: Color.WHITE)
        forumLinkButton?.setBackgroundColor(result?.palette?.getDarkVibrantColor(Color.BLACK) ?: Color.BLACK)
    }

    /**
     * Maps the media id to a message component; a null id or an unmapped id takes the reset
     * branch, where updateMessageData dismisses when the id is null.
     */
    private fun updateMedia(mediaState: SHMediaManager.MediaControllerState) {
        val messageComponent = mediaState.id?.let {
            AldenixMediaService.messageComponentFromMedia(it)
        }
        // The old subscription renders with an older mediaState, so it must go before a new one
        // captures the current state.
        updateDisposable?.dispose()
        updateDisposable = null

        if (messageComponent != null) {
            // If there is not a message monitor or it is not the active media then update
            if (messageMonitor?.get()?.getMessageId() != messageComponent.messageId) {
                lastMessage = null
                messageMonitor?.close()
                messageMonitor = SHMessageManager.watchForMessage(
                    messageComponent.channelId,
                    messageComponent.baseId,
                    messageComponent.messageId,
                    messageComponent.channelType,
                    true
                )
            }
            // Renders right away with whatever message is known (null for a newly watched one), so
            // play state updates without waiting for the monitor.
            updateMessageData(mediaState, lastMessage)
            updateDisposable = messageMonitor?.get()?.eventSourceUi?.subscribe {
                lastMessage = it.value
                updateMessageData(mediaState, lastMessage)
            }
        } else {
            // If no media close the watched message and reset
            lastMessage = null
            messageMonitor?.close()
            messageMonitor = null
            updateMessageData(mediaState, null)
        }
    }

    /**
     * Does nothing without a message or linked forum. If that forum is already on top, it only
     * dismisses. Otherwise it restores the bar color before navigating, since the player may not
     * stop first.
     */
    internal fun openForum() {
        lastMessage?.getLinkedForum()?.let {
            if (checkForum(it)) {
                dismiss()
            } else {
                savedColor?.let {
                    updateSystemBarColor(it)
                    savedColor = null
                }
                navigate(ActionGoChat(it, ActionGoChat.Type.JUST_OPEN))
            }
        }
    }

    /**
     * Returns false when no activity is attached or it is not a HomePageActivity, both caught as
     * exceptions, so openForum navigates instead.
     */
    private fun checkForum(forum: Forum): Boolean {
        val activity: HomePageActivity = try {
            requireActivity() as HomePageActivity
        } catch (err: Exception) {
            err.printStackTrace()
            return false
        }
        val topStreamBase = activity.getTopStreamBase()
        return topStreamBase?.id == forum.id
    }

    /**
     * Failures, such as no activity or one that is not a BaseActivity, are printed and ignored.
     */
    private fun navigate(action: NavigationAction) {
        try {
            (requireActivity() as BaseActivity).navigate(action)
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        playerController.start()
        SHMediaManager.getMediaState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{ mediaState ->
                updateMedia(mediaState)
            }.addTo(compositeDisposable)
        // Pairs with onStop: the color replaced here is put back there.
        savedColor = updateSystemBarColor(Color.BLACK)
    }

    override fun onStop() {
        super.onStop()
        playerController.stop()
        savedColor?.let {
            updateSystemBarColor(it)
            savedColor = null
        }
        // Closing the monitor and nulling it means the next updateMedia after a restart creates a
        // fresh watch.
        compositeDisposable.clear()
        messageMonitor?.close()
        messageMonitor = null
        updateDisposable?.dispose()
        updateDisposable = null
    }
}
