/*
 * Shows a feed's podcasts, or its podcast categories, under a collapsing header whose colors,
 * overlays and icons follow a palette. onCreateView wraps the layout in a Guide, sets up swipe
 * actions, creates the presenter with a shared proxy store, binds the widgets and calls
 * presenter.setup with the feed, mode, category and library flag read from the arguments. After
 * that the presenter drives the screen through the view contract: it picks one of the two
 * adapters, pushes the feed, category, counts, background images and palette, and reports new or
 * updated items so the list can scroll. stickMessageId and stickToTop decide where those scroll
 * callbacks move the list, and colorH, colorC and headerState decide the back button tint.
 * onDestroyView drops every view reference, detaches the list and stops both adapters' proxies.
 */
package com.aldenix.core.fragment.podcast

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.appbar.AppBarLayout
import com.aldenix.core.R
import com.aldenix.core.adapter.PodcastCategoryListAdapter
import com.aldenix.core.adapter.PodcastsListAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.guide.Guide
import com.aldenix.core.guide.GuideGroup
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.helper.tagging.TextControllerDetector
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Podcast
import com.aldenix.core.model.PodcastCategory
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.mvp.presenter.feed.FeedPodcastsFragmentPresenter
import com.aldenix.core.mvp.view.contract.FeedPodcastsFragmentView
import com.aldenix.core.ui.guide.GuideManager
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaEdit
import com.aldenix.core.ui.utils.PopupUtils
import com.aldenix.core.ui.utils.ScalableDrawableSpan
import com.aldenix.core.ui.utils.SwipeActions
import com.aldenix.core.views.BetterRecyclerView
import com.aldenix.core.views.FlowerProgress
import java.lang.ref.WeakReference

class FeedPodcastsFragment : BaseFragment(), FeedPodcastsFragmentView, PodcastsListAdapter.Listener, Guide.GuideListener, SwipeActions.ActionProvider, PodcastCategoryListAdapter.Listener {

    /**
     * Passed to the presenter's constructor; newCategoryCome and newMessageCome read the same
     * store to turn an item id into a list position.
     */
    private val proxyStore = FeedPodcastsFragmentPresenter.ProxyStore()
    /**
     * Assigned in onCreateView before any widget is bound, so the listeners and contract callbacks
     * can reach it; null only before that point.
     */
    var presenter: FeedPodcastsFragmentPresenter? = null
    /**
     * Holds either the podcast adapter or the category adapter, depending on which setup method
     * the presenter calls.
     */
    var podcastList: BetterRecyclerView? = null

    private var headerBackgroundProgress: FlowerProgress? = null
    private var headerBackgroundDrawee: SimpleDraweeView? = null
    private var headerBackgroundOverlay: View? = null

    private var chatBackgroundProgress: FlowerProgress? = null
    private var chatBackgroundDrawee: SimpleDraweeView? = null
    private var chatBackgroundOverlay: View? = null

    /**
     * When set, new items scroll the list to this id's position. When null and stickToTop is true,
     * list updates scroll to the top instead.
     */
    var stickMessageId: String? = null
    var stickToTop = true
    /**
     * Makes restoreScroll skip its first call and act only on later calls.
     */
    private var firstTime = true
    /**
     * Read by updateBackButton, which compares it with the back button height, and by
     * restoreScroll, where zero or less collapses the app bar.
     */
    var headerState = 0

    private var btBack: ImageButton? = null
    private var ivFeedBack: ImageView? = null

    private var middleLayout: View? = null
    private var tvName: TextView? = null
    private var tvCategory: TextView? = null
    private var tvNameCollapsed: TextView? = null
    private var tvPost: TextView? = null
    private var tvMembers: TextView? = null

    var feedImage: SimpleDraweeView? = null
    private var feedUrl: TextView? = null
    private var tvBio: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var joinLayout: ViewGroup? = null

    private var emptyList: TextView? = null
    private var emptyListLayout: ViewGroup? = null

    /**
     * Created in onCreateView before presenter.setup runs, so it already exists if the presenter
     * calls updateFeed at once and updateTexts attaches it.
     */
    private lateinit var claimSpan: ScalableDrawableSpan
    /**
     * Last header text color from applyHeaderColors. updateBackButton uses it while headerState is
     * above the button height.
     */
    private var colorH: Int = 0
    /**
     * Last collapsed text color from applyCollapsedColors. updateBackButton uses it otherwise.
     */
    private var colorC: Int = 0
    /**
     * Edge length of the square resize used when loading the feed image.
     */
    private var feedImageSize = 0
    /**
     * Reused as the target object for getCombinedPalette in setAdapterPalette, so no new palette
     * is built on each update.
     */
    private var combinedPalette = StreamPalette()
    /**
     * Returned by getSystemBarColor. updatePalette rewrites it on every palette update.
     */
    private var toolbarColor = Color.WHITE

    private var podcastsListAdapter: PodcastsListAdapter? = null
    private var podcastCategoryListAdapter: PodcastCategoryListAdapter? = null
    private var feed: Feed? = null
    /**
     * Copied from the arguments and passed on unchanged when a category is opened.
     */
    private var libraryMode = false
    private var guide: Guide? = null
    private var tooltipClickProvider: GuideManager.TooltipClickProvider? = null
    private var creationBtn: ImageView? = null
    /**
     * Replaced from the arguments in onCreateView. updateTexts and onShowMore read it.
     */
    private var mode: ActionToFeedPodcasts.Mode = ActionToFeedPodcasts.Mode.ALL_PODCAST
    private var podcastCategory: PodcastCategory? = null

    /**
     * Attached only in setupPodcastAdapter, so the category list has no swipe actions.
     * onDestroyView detaches it.
     */
    private val swipeActions = SwipeActions()


    /**
     * Builds the view tree in a fixed order: guide wrapper, swipe settings, presenter, widgets,
     * claim span, then presenter setup from the arguments. The order matters because setup may
     * call back into methods that need the widgets and the span.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.feed_podcasts_fragment, container, false)
        // The fragment returns the Guide wrapper, not the inflated root, as its view, so guide
        // overlays are drawn over the whole screen.
        guide = Guide.wrap(rootView).apply {
            addWeakListener(this@FeedPodcastsFragment)
            setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark))
            clickOutsideHidesGuide = true
            setActionViewLayout(R.layout.guide_gotit)
        }

        swipeActions.apply {
            // Each swipe action button gets the width of the default_action_size dimension, in
            // pixels.
            setActionWidth(requireContext().resources.getDimensionPixelSize(R.dimen.default_action_size).toFloat())
            setActionProvider(this@FeedPodcastsFragment)
        }

        feedImageSize = resources.getDimensionPixelSize(R.dimen.conv_image)

        // The presenter is stored both locally and in BaseFragment through setPresenterBase.
        val fragmentPresenter = FeedPodcastsFragmentPresenter(this, proxyStore)
        presenter = fragmentPresenter
        setPresenterBase(fragmentPresenter)

        bindWidget(rootView)

        // The claim icon is drawn at half scale on the verified mark in the title.
        claimSpan = ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.ic_claim), 0.5f)

        val parse = ChannelUtils.unpack(arguments)

        // If the arguments unpack to anything other than a Feed, feed is null and presenter setup
        // is skipped below.
        val feed = parse as? Feed

        val mode = ActionToFeedPodcasts.getMode(arguments)

        val category = ActionToFeedPodcasts.getCategory(arguments)
        val libraryMode = ActionToFeedPodcasts.isLibraryMode(arguments)

        // Setup runs only with a feed, but mode, category and library flag are stored below in
        // every case.
        if (feed != null && presenter != null) {
            presenter!!.setup(feed, mode, category, libraryMode)
        }

        this.podcastCategory = category
        this.libraryMode = libraryMode
        this.mode = mode

        // The button that opens the feed is hidden in library mode.
        ivFeedBack?.visibility = if (libraryMode) View.GONE else View.VISIBLE

        return guide
    }

    /**
     * Looks up every widget, sets fonts, configures the list and wires the click and scroll
     * listeners. Each listener gets the fragment only through the shared WeakReference.
     */
    fun bindWidget(rootView: View) {
        val weakThis = WeakReference(this)

        val headerSpacer = rootView.findViewById<View>(R.id.header_spacer)

        btBack = rootView.findViewById(R.id.llBack)

        feedImage = rootView.findViewById(R.id.feed_image)
        creationBtn = rootView.findViewById(R.id.ivCreation)

        tvName = rootView.findViewById(R.id.tv_name)
        tvName?.typeface = FontHelper.boldTypeface
        tvCategory = rootView.findViewById(R.id.tv_category)

        tvNameCollapsed = rootView.findViewById(R.id.tv_name_collapsed)

        tvPost = rootView.findViewById(R.id.tvPosts)
        tvPost?.typeface = FontHelper.boldTypeface

        tvMembers = rootView.findViewById(R.id.tvMembers)
        tvMembers?.typeface = FontHelper.boldTypeface

        ivFeedBack = rootView.findViewById(R.id.ivFeedBack)

        feedUrl = rootView.findViewById(R.id.feed_url)
        feedUrl?.typeface = FontHelper.normalTypeface

        tvBio = rootView.findViewById(R.id.tv_bio)
        tvBio?.typeface = FontHelper.normalTypeface
        appBarLayout = rootView.findViewById(R.id.app_bar)
        joinLayout = rootView.findViewById(R.id.base_toolbar_join)
        headerBackgroundDrawee = rootView.findViewById(R.id.header_background_image)
        headerBackgroundProgress = rootView.findViewById(R.id.header_background_spinner)
        headerBackgroundOverlay = rootView.findViewById(R.id.header_background_overlay)
        chatBackgroundDrawee = rootView.findViewById(R.id.chat_background_image)
        chatBackgroundProgress = rootView.findViewById(R.id.chat_background_spinner)
        chatBackgroundOverlay = rootView.findViewById(R.id.chat_background_overlay)

        emptyListLayout = rootView.findViewById(R.id.emptyListLayout)
        emptyList = rootView.findViewById(R.id.emptyList)

        podcastList = rootView.findViewById(R.id.forumsList)

        // Detached children are recycled, and ten items are prefetched when the layout manager
        // first runs.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setRecycleChildrenOnDetach(true)
        layoutManager.initialPrefetchItemCount = 10

        // With no item animator, insertions and changes appear without animation.
        podcastList?.itemAnimator = null
        podcastList?.setLayoutManager(layoutManager)
        podcastList?.setHasFixedSize(true)
        podcastList?.addOnScrollListener(FeedPodcastsScrollListener(weakThis))

        appBarLayout = rootView.findViewById(R.id.app_bar)
        val bigToolbar = rootView.findViewById<View>(R.id.big_toolbar)
        val toolbarInside = rootView.findViewById<View>(R.id.toolbar_inside)
        val forumsFrame = rootView.findViewById<LinearLayout>(R.id.forumsFrame)

        // The offset listener gets the list frame and both toolbars so it can adjust them as the
        // app bar moves.
        appBarLayout?.addOnOffsetChangedListener(FeedPodcastsOffsetListener(weakThis, forumsFrame, bigToolbar, toolbarInside))
        btBack?.setOnClickListener(BackClickListener(weakThis))
        ivFeedBack?.setOnClickListener(OpenFeedClickListener(weakThis))
        feedImage?.setOnClickListener(OpenPodcastSettingClickListener(weakThis))

        tvMembers?.setOnClickListener(OpenAllPlaysClickListener(weakThis))
        joinLayout?.setOnClickListener(JoinFeedClickListener(weakThis))

        // The header starts fully expanded, without animation.
        appBarLayout?.setExpanded(true, false)

        // These views are registered with BaseFragment's automatic top-margin updates.
        addToAutoUpdateMarginTop(btBack)
        addToAutoUpdateMarginTop(creationBtn)
        addToAutoUpdateMarginTop(feedImage)
        addToAutoUpdateMarginTop(headerSpacer)

        addToAutoUpdateMarginTop(toolbarInside)
    }

    /**
     * Builds the right-side swipe actions for a list row. It returns null, meaning no actions,
     * when there is no presenter, cached user or loaded feed, or when the row lookup fails.
     */
    override fun provideRightActions(actions: SwipeActions, recyclerView: RecyclerView, position: Int): MutableList<SwipeActions.Action>? {
        val presenter = presenter ?: return null
        val cachedUser = SHUserManager.getCachedUser() ?: return null
        val ownFeed = this.feed ?: return null
        // The feed counts as the user's own when the cached user's feedId equals the loaded feed's
        // id.
        val isOwnFeed = cachedUser.feedId == ownFeed.id
        val weakThis = WeakReference(this)

        val context = requireContext()
        val resources = context.resources

        // Adapter positions are one ahead of store indices. Position 3 reads store index 2, and
        // position 0 reads index -1.
        val podcastIndex = position - 1

        // Any failure here, such as an index out of range or a record of another type, ends with
        // no actions instead of an exception.
        val podcasts = try {
            val value = presenter.podcastProxy.store.get(podcastIndex)
            (value as CollectionMonitor.Record).value as Podcast?
        } catch (e: Exception) {
            return null
        }
        podcasts?.let {
            // In library mode only Delete is offered, and only when the attached message is
            // stored. Otherwise null is returned below.
            if (presenter.checkLibraryMode()) {
                if (podcasts.attachedMessage?.isStored == true) {
                    return mutableListOf(SwipeActions.Action.builder()
                            .setTitle(context.getString(R.string.delete))
                            .setTitleColor(Color.WHITE)
                            .setBackground(ContextCompat.getDrawable(context, R.color.hm_red))
                            .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_delete_account))
                            .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                            .setIconSize(resources.getDimension(R.dimen.swipe_action_icon_size))
                            .setIconSpacing(resources.getDimension(R.dimen.swipe_action_icon_space))
                            .setTitleSize(resources.getDimension(R.dimen.swipe_action_text_size))
                            .setPadding(resources.getDimension(R.dimen.swipe_action_padding))
                            .setListener(DeleteActionListener(weakThis, podcasts))
                            .build())
                }
            } else if (isOwnFeed) {
                // On the user's own feed, Edit comes first and Delete second. The delete handler
                // also gets a strong reference to the fragment.
                val deleteAction = SwipeActions.Action.builder()
                        .setTitle(context.getString(R.string.delete))
                        .setTitleColor(Color.WHITE)
                        .setBackground(ContextCompat.getDrawable(context, R.color.hm_red))
                        .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_delete_account))
                        .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                        .setIconSize(resources.getDimension(R.dimen.swipe_action_icon_size))
                        .setIconSpacing(resources.getDimension(R.dimen.swipe_action_icon_space))
                        .setTitleSize(resources.getDimension(R.dimen.swipe_action_text_size))
                        .setPadding(resources.getDimension(R.dimen.swipe_action_padding))
                        .setListener(DeleteActionHandler(this, weakThis, podcasts))
                        .build()

                return mutableListOf<SwipeActions.Action>(
                        SwipeActions.Action.builder()
                                .setTitle(context.getString(R.string.edit))
                                .setTitleColor(Color.WHITE)
                                .setBackground(ContextCompat.getDrawable(context, R.color.gray_color_swipe))
                                .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_swipe_edit_icon))
                                .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                                .setIconSize(resources.getDimension(R.dimen.swipe_action_icon_size))
                                .setIconSpacing(resources.getDimension(R.dimen.swipe_action_icon_space))
                                .setTitleSize(resources.getDimension(R.dimen.swipe_action_text_size))
                                .setPadding(resources.getDimension(R.dimen.swipe_action_padding))
                                .setListener(EditActionHandler(weakThis, podcasts))
                                .build(),
                        deleteAction
                )
            }

            // Podcasts that are neither in library mode nor on the user's own feed get no actions.
            return null
        }

        return null
    }

    /**
     * The message bar shows while the connection is down and hides when it comes back.
     */
    override fun onInternetAvailable(state: Boolean) {
        val view = view
        view?.findViewById<View>(R.id.message_bar)?.apply {
            visibility = if (state) View.GONE else View.VISIBLE
        }
    }

    override fun toggleJoin(joinVisible: Boolean) {
        joinLayout?.visibility = if (joinVisible) View.VISIBLE else View.GONE
    }

    /**
     * Installs the podcast adapter and attaches swipe actions. The plays counter shows only for
     * admins outside library mode.
     */
    override fun setupPodcastAdapter(isAdmin: Boolean, isLibraryMode: Boolean) {
        tvMembers?.visibility = if (isAdmin && !isLibraryMode) View.VISIBLE else View.GONE

        val podcastProxy = presenter?.podcastProxy
        val podcastList = podcastList

        if (podcastProxy != null && podcastList != null) {
            // startProxy is called before the adapter is attached. onDestroyView calls the
            // matching stopProxy.
            podcastsListAdapter = PodcastsListAdapter(podcastProxy, isAdmin, isLibraryMode).apply {
                startProxy()
                setListener(this@FeedPodcastsFragment)
            }.also {
                podcastList.setAdapter(it)
                // Intercept is turned off on the custom recycler view for this adapter.
                podcastList.enableIntercept = false

                swipeActions.apply {
                    attachToRecyclerView(podcastList)
                }
            }
        }

        // The feed image and creation button are hidden in both adapter setups.
        feedImage?.visibility = View.GONE
        creationBtn?.visibility = View.GONE
    }

    /**
     * Same as setupPodcastAdapter but for the category list, and without swipe actions.
     */
    override fun setupPodcastCategoryAdapter(isAdmin: Boolean, isLibraryMode: Boolean) {
        tvMembers?.visibility  = if (isAdmin && !isLibraryMode) View.VISIBLE else View.GONE

        val podcastCategoryProxy = presenter?.podcastCategoryProxy
        val podcastList = podcastList

        if (podcastCategoryProxy != null && podcastList != null) {
            podcastCategoryListAdapter = PodcastCategoryListAdapter(podcastCategoryProxy).apply {
                startProxy()
                setListener(this@FeedPodcastsFragment)
            }.also {
                podcastList.setAdapter(it)
                podcastList.enableIntercept = false
            }
        }

        feedImage?.visibility = View.GONE
        creationBtn?.visibility  = View.GONE
    }

    /**
     * Starting, hiding and completing a guide all reload the palette, so header colors can be
     * recomputed after the guide changes.
     */
    override fun onGuideStart() {
        presenter?.reloadPalette()
    }

    override fun onGuideFailed(group: GuideGroup) {
        guide?.let {
            GuideManager.hideLastGuide(it)
        }
    }

    /**
     * A completed guide is saved before processGuide runs again.
     */
    override fun onGuideComplete() {
        presenter?.reloadPalette()
        GuideManager.saveLastGuide()
        processGuide()
    }

    override fun onGuideHidden(group: GuideGroup) {
        presenter?.reloadPalette()
    }

    override fun onGuideOutsideFrame(group: GuideGroup) {

    }

    override fun onGuideShow(group: GuideGroup) {

    }

    /**
     * Creates the tooltip click provider once. Later calls return at once.
     */
    private fun prepareGuide() {
        if (tooltipClickProvider != null) {
            return
        }

        val weakThis = WeakReference(this)

        tooltipClickProvider = PrepareGuideTooltipClickProvider()
    }

    /**
     * Handles the result of the photo editor. A result with the request code from
     * getPhotoEditRequest carries a Uri, a temp flag and extra args holding the podcast. A photo
     * edit is sent to the presenter only when both the Uri and the podcast are present. Any
     * non-null result then goes to the base class.
     */
    override fun onPopBackResult(result: Bundle?) {
        if (result == null) {
            return
        }

        val requestCode = result.getInt("RESULT_REQUEST")
        if (requestCode == getPhotoEditRequest()) {

            val url = result.getParcelable<Uri>("RESULT_VALUE")
            val isTemp = result.getBoolean("RESULT_VALUE_TEMP")
            val extra = result.getBundle("RESULT_EXTRA_ARGS")

            val podcast = ActionExtraMediaEdit.getMessage(ActionExtraArgs(extra))
            if (url != null && podcast != null) {
                // The temp flag is passed to MediaUtils along with the Uri to build the media
                // data.
                val media = MediaUtils.getInstance().mediaData(url, isTemp)
                presenter?.editMessagePhoto(podcast, media)
            }
        }

        super.onPopBackResult(result)
    }

    override fun getPhotoEditRequest(): Int {
        return 4543
    }

    /**
     * Opens a sheet of edit choices for a podcast. Each handler gets the fragment only through a
     * WeakReference.
     */
    internal fun askForEdit(podcast: Podcast) {
        val weakThis = WeakReference(this)

        val builder = PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do))
                .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.edit_title), EditPodcastTitleHandler(weakThis, podcast))
                .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.edit_description), EditPodcastDescriptionHandler(weakThis, podcast))
                .also {
                    val description = podcast.attachedMessage?.content
                    // Empty or blank content on the attached message, or no message at all, makes
                    // the photo button read "add". In that case no remove button is added.
                    val add = description == null || description.isBlank()
                    it.button(PopupUtils.ButtonStyle.NORMAL, getString(if (add) R.string.add_photo_n else R.string.edit_photo), EditPodcastPhotoHandler(weakThis, podcast))
                    if (!add) {
                        it.button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.remove_photo), RemovePodcastPhotoHandler(weakThis, podcast))
                    }
                }
                .button(getString(R.string.cancel))
        // The dialog is registered with the fragment before it is shown.
        registerDialog(builder.build()).show()
    }

    /**
     * Runs prepareGuide only when a guide exists. Both paths return false.
     */
    private fun processGuide(): Boolean {
        val guide = guide ?: return false
        prepareGuide()
        if (guide.isActive) {
        }
        return false
    }

    /**
     * Releases every view reference after the base class tears down the view. The list's adapter
     * is cleared before the list is dropped, and both adapters stop their proxies, so no proxy
     * keeps pushing into a detached list.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        this.guide = null
        this.btBack = null
        this.feedImage = null
        this.creationBtn = null
        this.ivFeedBack = null
        this.middleLayout = null
        this.tvName = null
        this.tvCategory = null
        this.tvNameCollapsed = null
        this.tvPost = null
        this.tvMembers = null
        this.feedUrl = null
        this.tvBio = null
        this.appBarLayout = null
        this.joinLayout = null
        this.headerBackgroundDrawee = null
        this.headerBackgroundProgress = null
        this.headerBackgroundOverlay = null
        this.chatBackgroundDrawee = null
        this.chatBackgroundProgress = null
        this.chatBackgroundOverlay = null
        this.emptyList = null
        this.emptyListLayout = null
        this.podcastList?.setAdapter(null)
        this.podcastList = null
        this.podcastsListAdapter?.stopProxy()
        this.podcastsListAdapter = null
        this.podcastCategoryListAdapter?.stopProxy()
        this.podcastCategoryListAdapter = null
        swipeActions.attachToRecyclerView(null)
    }

    /**
     * Picks the back button tint from headerState. With a 48 px button and headerState 100 it uses
     * colorH, and at 30 it uses colorC. Without a button the threshold is 40.
     */
    internal fun updateBackButton() {
        val btBackHeight = btBack?.height?: 40

        if (headerState > btBackHeight) {
            btBack?.setColorFilter(colorH)
        } else {
            btBack?.setColorFilter(colorC)
        }
    }

    /**
     * Tints the header texts and remembers the color in colorH. The creation button is white
     * whenever guide.checkViews reports it, and the header color otherwise.
     */
    private fun applyHeaderColors(primary: Int) {
        val white = ContextCompat.getColor(requireContext(), R.color.white)

        tvPost?.setTextColor(primary)
        tvMembers?.setTextColor(primary)

        // Only the call on ivFeedBack matters here; its result is not used.
        this.ivFeedBack?.let { guide?.checkViews(it) }

        tvName?.setTextColor(primary)
        tvCategory?.setTextColor(primary)

        tvBio?.setTextColor(primary)
        feedUrl?.setTextColor(primary)

        if (this.creationBtn?.let { guide?.checkViews(it) } == true) {
            creationBtn?.setColorFilter(white)
        } else {
            creationBtn?.setColorFilter(primary)
        }

        colorH = primary
    }

    /**
     * Tints the collapsed title and the empty-list text and remembers the color in colorC.
     */
    private fun applyCollapsedColors(primary: Int) {
        tvNameCollapsed?.setTextColor(primary)
        emptyList?.setTextColor(primary)

        colorC = primary
    }

    /**
     * A null feed is ignored, and the texts of the previous feed stay.
     */
    override fun updateFeed(feed: Feed?) {
        if (feed == null) {
            return
        }

        this.feed = feed

        updateTexts()
    }

    override fun updateCategory(category: PodcastCategory?) {
        podcastCategory = category

        updateTexts()
    }

    /**
     * Rebuilds the title, image, bio and URL from the stored feed and category. It does nothing
     * until a feed has arrived.
     */
    private fun updateTexts() {
        val feed = this.feed?: return

        val builder = SpannableStringBuilder()

        val category = podcastCategory?.name

        // CATEGORY_LIST mode, or a missing or blank category name, uses the plain title. Any other
        // mode with a named category uses the category title template.
        val template =  when {
            mode == ActionToFeedPodcasts.Mode.CATEGORY_LIST || category.isNullOrBlank() -> R.string.podcasts_title
            else -> R.string.podcasts_category_title
        }

        val description = getString(
                template,
                feed.name ?: "",
                category?: ""
        )

        builder.append(description)
        // For verified feeds one extra character is appended and covered by claimSpan, from length
        // minus one to length, so the icon takes its place.
        if (feed.isVerified) {
            builder.append("X")

            val endIndex = builder.length
            builder.setSpan(claimSpan, endIndex - 1, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        // Both the expanded and the collapsed title share the same spanned text.
        tvName?.text = builder
        tvNameCollapsed?.text = builder

        // The image loads through the small cache, with the 64-based thumbnail shown first,
        // resized to feedImageSize squared.
        feedImage?.let { image ->
            FrescoHelper.loadInto(image)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .uri(feed.groupImage)
                    .thumbnail(feed.thumb64)
                    .resize(ResizeOptions.forDimensions(feedImageSize, feedImageSize))
                    .load()
        }

        UiUtil.setText(tvBio, feed.bio)

        if (feed.feedUrl != null) {
            try {
                var urlText = feed.feedUrl
                if (urlText?.startsWith("http") != true) {
                    urlText = "http://$urlText"
                }
                val uri = Uri.parse(urlText)
                UiUtil.setText(feedUrl, uri.host)
            } catch (e: Exception) {
                UiUtil.setText(feedUrl, feed.feedUrl)
            }
        } else {
            UiUtil.setText(feedUrl, feed.feedUrl)
        }

        // Guide processing is posted so it runs after the new texts are laid out.
        guide?.post {
            processGuide()
        }
    }

    /**
     * The plural form is chosen from the raw count, while the displayed number is the suffixed
     * form from StringUtils.
     */
    override fun countsUpdated(episodes: Int, plays: Int) {
        tvPost?.text = resources.getQuantityString(R.plurals.episodes, episodes, StringUtils.suffixedNumber(episodes))
        tvMembers?.text = resources.getQuantityString(R.plurals.plays, plays, StringUtils.suffixedNumber(plays))
    }

    override fun updateEmptyList(show: Boolean) {
        emptyListLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * If a sticky id is set and the category proxy finds it (index 0 or more), the list jumps
     * there and stops sticking to the top.
     */
    override fun newCategoryCome(msg: PodcastCategory, adapterUpdated: Boolean) {
        stickMessageId?.let { stickId ->
            val msgId = proxyStore.podcastCategoryProxy.getItemPositionById(stickId)
            if (msgId >= 0) {
                (podcastList)?.scrollToPosition(msgId)
                stickToTop = false
            }
        }
    }

    /**
     * Same as newCategoryCome, but the lookup uses the podcast proxy.
     */
    override fun newMessageCome(msg: Podcast, adapterUpdated: Boolean) {
        stickMessageId?.let { stickId ->
            val msgId = proxyStore.podcastProxy.getItemPositionById(stickId)
            if (msgId >= 0) {
                podcastList?.scrollToPosition(msgId)
                stickToTop = false
            }
        }
    }

    /**
     * Scrolls to the top only while sticking to the top with no sticky id, and only once an
     * adapter is attached.
     */
    override fun categoriesUpdated() {
        if (stickToTop && stickMessageId == null) {
            if (podcastList?.adapter != null) {
                podcastList?.scrollToPosition(0)
            }
        }
    }

    override fun messagesUpdated() {
        if (stickToTop && stickMessageId == null) {
            if (podcastList?.adapter != null) {
                podcastList?.scrollToPosition(0)
            }
        }
    }

    /**
     * Clears any sticky item and returns the list to the top.
     */
    fun stickToLast() {
        stickMessageId = null
        stickToTop = true
        if (podcastList?.adapter != null) {
            podcastList?.scrollToPosition(0)
        }
    }

    /**
     * The first call only clears firstTime. Later calls restore the list position and set the app
     * bar to match headerState without animation.
     */
    override fun restoreScroll() {
        if (firstTime) {
            firstTime = false
            return
        }

        podcastList?.restorePosition()

        if (headerState <= 0) {
            appBarLayout?.setExpanded(false, false)
        } else {
            appBarLayout?.setExpanded(true, false)
        }
    }

    /**
     * Remembers the item to keep in view. The next arrival of that id in newMessageCome or
     * newCategoryCome scrolls to it.
     */
    override fun stickToMessage(message: Podcast) {
        stickMessageId = message.id
        stickToTop = false
    }

    /**
     * Loads the header image, resized to full width and a quarter of the screen height. A
     * 1080×2400 screen gives 1080×600. requireContext throws when the fragment is detached, and
     * the method then returns without loading.
     */
    override fun setHeaderBackground(image: String?, palette: StreamPalette?, state: StreamPalette.State) {
        val displayMetrics: DisplayMetrics = try {
            requireContext().resources.displayMetrics
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        headerBackgroundDrawee?.let { drawee ->
            headerBackgroundProgress?.let { progress ->
                val weakThis = WeakReference(this)
                // Both controllers get the load events. One applies the state and palette through
                // the fragment, and the other shows the progress view while loading.
                FrescoHelper.loadInto(drawee)
                        .syncDisc(true)
                        .cache(ImageRequest.CacheChoice.SMALL)
                        .uri(image)
                        .listener(FrescoHelper.MergeControllerListener(
                                HeaderBackgroundController(weakThis, state, palette),
                                FrescoHelper.VisibleController(FrescoHelper.VisibleController.Mode.PROGRESS, progress)
                        ))
                        .resize(ResizeOptions.forDimensions(displayMetrics.widthPixels, displayMetrics.heightPixels / 4))
                        .load()
            }
        }
    }

    /**
     * Same as setHeaderBackground, but for the chat background, resized to the full screen.
     */
    override fun setChatBackground(image: String?, palette: StreamPalette?, state: StreamPalette.State) {
        val displayMetrics: DisplayMetrics = try {
            requireContext().resources.displayMetrics
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        chatBackgroundDrawee?.let { drawee ->
            chatBackgroundProgress?.let { progress ->
                val weakThis = WeakReference(this)
                FrescoHelper.loadInto(drawee)
                        .syncDisc(true)
                        .cache(ImageRequest.CacheChoice.SMALL)
                        .uri(image)
                        .listener(FrescoHelper.MergeControllerListener(
                                ChatBackgroundController(weakThis, state, palette),
                                FrescoHelper.VisibleController(FrescoHelper.VisibleController.Mode.PROGRESS, progress)
                        ))
                        .resize(ResizeOptions.forDimensions(displayMetrics.widthPixels, displayMetrics.heightPixels))
                        .load()
            }
        }
    }

    /**
     * Applies a palette to the overlays, text colors, icons, toolbar color, back button and
     * adapters. The chat overlay shows only when the background is loaded and the palette has one.
     * It is light when the combined text is dark and dark otherwise. The header overlay follows
     * the same rule for the header background.
     */
    override fun updatePalette(palette: StreamPalette?, state: StreamPalette.State) {
        if (state.isBackgroundLoaded && StreamPalette.hasBackground(palette)) {
            if (StreamPalette.isDarkTextCombined(palette, false, true)) {
                chatBackgroundOverlay?.setBackgroundResource(R.color.wallpaper_overlay_light_forum)
            } else {
                chatBackgroundOverlay?.setBackgroundResource(R.color.wallpaper_overlay_dark_forum)
            }
            chatBackgroundOverlay?.visibility = View.VISIBLE
        } else {
            chatBackgroundOverlay?.setBackgroundResource(R.color.trans)
            chatBackgroundOverlay?.visibility = View.GONE
        }

        if (state.isHeaderBackgroundLoaded && StreamPalette.hasHeaderBackground(palette)) {
            if (StreamPalette.isDarkHeaderText(palette)) {
                headerBackgroundOverlay?.setBackgroundResource(R.color.wallpaper_overlay_light)
            } else {
                headerBackgroundOverlay?.setBackgroundResource(R.color.wallpaper_overlay_dark)
            }

            headerBackgroundOverlay?.visibility = View.VISIBLE
        } else {
            headerBackgroundOverlay?.visibility = View.GONE
        }

        val white = ContextCompat.getColor(requireContext(), R.color.white)
        val black = ContextCompat.getColor(requireContext(), R.color.black)

        // The header texts turn white only when some background image is loaded and the combined
        // text for it is not dark. Otherwise they are black.
        val imageBackground = state.isHeaderBackgroundLoaded || state.isBackgroundLoaded

        if (imageBackground && !StreamPalette.isDarkTextCombined(palette, state.isHeaderBackgroundLoaded, true)) {
            applyHeaderColors(white)

            // The collapsed color rule is the same in both branches: black when the combined text
            // is dark or the palette has a header background, white otherwise.
            if (StreamPalette.isDarkTextCombined(palette, true, true) || StreamPalette.hasHeaderBackground(palette)) {
                applyCollapsedColors(black)
            } else {
                applyCollapsedColors(white)
            }

            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, feedImage)
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage)
            }

            toolbarColor = Color.BLACK
        } else {

            applyHeaderColors(black)

            if (StreamPalette.isDarkTextCombined(palette, true, true) || StreamPalette.hasHeaderBackground(palette)) {
                applyCollapsedColors(black)
            } else {
                applyCollapsedColors(white)
            }

            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, feedImage)
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage)
            }

            // Without an image background, the toolbar color is white only when there is no
            // palette at all.
            toolbarColor = if (palette == null) Color.WHITE else Color.BLACK
        }

        // This runs after both apply calls so the back button reads the new colorH and colorC.
        updateBackButton()
        // The adapters get the palette only when the chat background is loaded. Otherwise they get
        // null.
        setAdapterPalette(if (!state.isBackgroundLoaded) null else palette)
        updateSystemBarColor()
    }

    override fun getSystemBarColor(): Int {
        return toolbarColor
    }

    /**
     * Combines the palette into the reused combinedPalette and hands it to both adapters. A null
     * palette sends null to both.
     */
    private fun setAdapterPalette(palette: StreamPalette?) {
        val combined = palette?.getCombinedPalette(combinedPalette, true, true)
        podcastsListAdapter?.setStreamPalette(combined)
        podcastCategoryListAdapter?.setStreamPalette(combined)
    }

    override fun getTextForCreateForumProfileFirst(): String {
        return getString(R.string.create_forum_profile_first)
    }

    /**
     * Only podcasts with an attached message can be played, and the message is what the presenter
     * receives.
     */
    override fun onPlayButton(podcast: Podcast) {
        podcast.attachedMessage?.let {
            presenter?.playPodcast(it)
        }
    }

    /**
     * Opens the same feed, mode and category again, always with library mode off.
     */
    override fun onShowMore() {
        feed?.let {
            navigate(ActionToFeedPodcasts(it, mode, podcastCategory, false))
        }
    }

    override fun onSaveButton(podcast: Podcast) {
        presenter?.savePodcast(podcast)
    }

    /**
     * Opens the linked forum's chat only when the attached message has one.
     */
    override fun onOpenForum(podcast: Podcast) {
        val forum = podcast.attachedMessage.linkedForum

        if (forum != null) {
            navigate(ActionGoChat(forum, ActionGoChat.Type.JUST_OPEN))
        }
    }

    override fun onPlayStatus(podcast: Podcast) {
        presenter?.openAllPlaysFragment(podcast)
    }

    /**
     * A long press is handled only for phone numbers. Other long presses do nothing. A normal tap
     * always goes to the presenter.
     */
    override fun onTextObjectSelected(podcast: Podcast, obj: TextControllerDetector.TextObject, isLongPress: Boolean) {
        if (isLongPress) {
            if (handleTextObjectAction(obj)) {
                return
            }
        } else {
            presenter?.objectSelected(podcast, obj)
        }
    }

    /**
     * Offers call, add to contacts, copy and cancel for a phone number and returns true. It
     * returns false for null or any other object type.
     */
    private fun handleTextObjectAction(textObject: TextControllerDetector.TextObject?): Boolean {
        if (textObject == null) {
            return false
        }

        val weakThis = WeakReference<FeedPodcastsFragment>(this)

        when {
            textObject.type === TextControllerDetector.ObjectType.PHONE_NUMBER -> {
                val builder = PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                        .title(getString(R.string.what_you_would_like_to_do))
                        .button(getString(R.string.call), OpenPhoneDialogAction(weakThis, textObject))
                        .button(getString(R.string.add_contacts)) { _ ->
                            val fragment = weakThis.get()
                            // The add-contact button opens the system insert screen for a new raw
                            // contact with the number prefilled, but only while the fragment is
                            // still reachable. The button callback returns true.
                            if (fragment != null) {
                                val intent = Intent(Intent.ACTION_INSERT)
                                intent.type = ContactsContract.RawContacts.CONTENT_TYPE
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, textObject.value)
                                startActivity(intent)
                            }
                            true
                        }
                        .button(getString(R.string.copy),  CopyTextDialogAction(weakThis, textObject))
                        .button(getString(R.string.cancel))
                registerDialog(builder.build()).show()
                return true
            }
        }
        return false
    }

    override fun textSorryThisFeedNo(): String {
        return getString(R.string.sorry_this_feed_no_longer_exists)
    }

    /**
     * Opens the chosen category's podcasts in CATEGORY_PODCAST mode and keeps the current library
     * mode.
     */
    override fun onOpenCategory(podcast: PodcastCategory) {
        feed?.let {
            navigate(ActionToFeedPodcasts(it, ActionToFeedPodcasts.Mode.CATEGORY_PODCAST, podcast, libraryMode))
        }
    }

}
