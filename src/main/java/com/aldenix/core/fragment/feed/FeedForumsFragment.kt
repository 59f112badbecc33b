/*
 * Shows either the forums or the forum categories of one feed in a list beneath a collapsing
 * header, and reacts to the FeedForumsFragmentView calls by filling in titles, counts, images and
 * colours. onCreateView wraps the inflated layout in a Guide, builds the presenter around the
 * shared proxyStore, binds the widgets and then passes the Feed and Category unpacked from the
 * arguments to presenter.setup. The two background loads record their progress in a
 * StreamPalette.State and call updatePalette. That method picks the overlays and text colours and
 * stores colorH and colorC. updateBackButton uses those colours together with headerState, which
 * the app bar offset listener writes. View listeners and swipe actions reach the fragment through
 * WeakReference and do nothing once it is gone.
 */
package com.aldenix.core.fragment.feed

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.appbar.AppBarLayout
import com.aldenix.core.R
import com.aldenix.core.adapter.CategoriesAdapter
import com.aldenix.core.adapter.CategoriesAdapterActions
import com.aldenix.core.adapter.ChatListAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.guide.Guide
import com.aldenix.core.guide.GuideGroup
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.mvp.presenter.feed.FeedForumsFragmentPresenter
import com.aldenix.core.mvp.view.contract.FeedForumsFragmentView
import com.aldenix.core.ui.guide.GuideManager
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.navigation.actions.ActionToFeedForums
import com.aldenix.core.ui.utils.PopupUtils
import com.aldenix.core.ui.utils.ScalableDrawableSpan
import com.aldenix.core.ui.utils.SwipeActions
import com.aldenix.core.views.BetterRecyclerView
import com.aldenix.core.views.FlowerProgress

import java.lang.ref.WeakReference
import kotlin.math.abs

class FeedForumsFragment : BaseFragment(), FeedForumsFragmentView, ChatListAdapter.ChatListItemListener, CategoriesAdapter.CategoryListener, CategoriesAdapterActions.ActionListener, Guide.GuideListener, SwipeActions.ActionProvider {

    /**
     * Created in onCreateView and also stored in presenterBase. The list, guide and swipe
     * callbacks reach it through the fragment, so they see whatever instance is current.
     */
    internal var presenter: FeedForumsFragmentPresenter? = null

    /**
     * Set only by updateFeed. provideRightActions offers no swipe actions until this is set and
     * its id matches the cached user's feedId.
     */
    private var feed: Feed? = null
    /**
     * Read from the arguments in onCreateView and handed to presenter.setup with the feed. It may
     * be null.
     */
    private var category: Category? = null
    private var btBack: ImageButton? = null
    private var ivFeedBack: ImageView? = null
    private var creationBtn: ImageView? = null
    private var middleLayout: View? = null
    private var tvName: TextView? = null
    private var tvCategory: TextView? = null
    private var tvNameCollapsed: TextView? = null
    private var tvPost: TextView? = null
    private var tvForums: TextView? = null
    private var tvMembers: TextView? = null
    private var tvBio: TextView? = null
    private var feedUrl: TextView? = null
    private var emptyList: TextView? = null
    private var emptyListLayout: ViewGroup? = null
    private var headerBackgroundOverlay: View? = null
    private var headerBackgroundDrawee: SimpleDraweeView? = null
    private var headerBackgroundProgress: FlowerProgress? = null
    private var chatBackgroundOverlay: View? = null
    private var chatBackgroundDrawee: SimpleDraweeView? = null
    private var chatBackgroundProgress: FlowerProgress? = null
    private var appBarLayout: AppBarLayout? = null
    private var feedImage: SimpleDraweeView? = null
    private var forumsList: BetterRecyclerView? = null
    /**
     * Pixel size of R.dimen.conv_image. updateFeed uses it as both the width and the height of the
     * resize, so the feed image is decoded square.
     */
    private var feedImageSize: Int = 0
    /**
     * Set to true by setupAsCategories and to false by setupAsForums. It decides the title suffix
     * in updateFeed, whether the posts count is labelled as categories, and whether processGuide
     * may show the create-forum tooltip.
     */
    private var categoryMode = false
    private var forumsAdapter: ChatListAdapter? = null
    private var categoryAdapter: CategoriesAdapter? = null
    private var guide: Guide? = null
    private var tooltipClickProvider: GuideManager.TooltipClickProvider? = null
    /**
     * Pixels of header still showing, written by the app bar offset listener as totalScrollRange +
     * offset. It runs from totalScrollRange when the header is expanded down to 0 when it is
     * collapsed.
     */
    internal var headerState: Int = 0

    private var claimSpan: ScalableDrawableSpan? = null

    /**
     * Passed as the first argument to getCombinedPalette in setAdapterPalette. The local there has
     * the same name, so the result is not written back to this field.
     */
    private var combinedPalette = StreamPalette()

    /**
     * Value returned by getSystemBarColor. updatePalette sets it to black, or to white when the
     * dark-text branch runs with a null palette.
     */
    private var toolbarColor = Color.WHITE

    /**
     * Back button tint while the header is tall enough, stored by applyHeaderColors.
     */
    private var colorH: Int = 0
    /**
     * Back button tint once the header has collapsed past the button, stored by
     * applyCollapsedColors.
     */
    private var colorC: Int = 0

    /**
     * Shared with the presenter from construction. The adapters are built on the category and
     * forum proxies that the presenter exposes.
     */
    private val proxyStore = FeedForumsFragmentPresenter.ProxyStore()

    /**
     * Its action width and provider are set in onCreateView. It is attached to the list only for
     * admins and detached in onDestroyView.
     */
    private val swipeActions = SwipeActions()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.feed_forums_fragment, container, false)

        // The Guide wraps the root view and is what onCreateView returns, so the fragment's view
        // is the guide, not the inflated layout. It holds only a weak listener to this fragment.
        guide = Guide.wrap(rootView).also {
            it.addWeakListener(this)
            it.setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark))
            it.clickOutsideHidesGuide = true
            it.setActionViewLayout(R.layout.guide_gotit)
        }

        val context = requireContext()

        // Gives each swipe action button the default action size as its width. The actions
        // themselves come from provideRightActions.
        swipeActions.setActionWidth(context.resources.getDimensionPixelSize(R.dimen.default_action_size).toFloat())
        swipeActions.setActionProvider(this)

        feedImageSize = context.resources.getDimensionPixelSize(R.dimen.conv_image)

        // setup presenter
        presenter = FeedForumsFragmentPresenter(this, proxyStore)
        // presenterBase gets the same presenter.
        presenterBase = presenter
        // Binding happens before presenter.setup, so the widgets exist before setup starts.
        bindWidget(rootView)

        claimSpan = ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.ic_claim), 0.5f)

        // If the arguments do not hold a Feed, setup is skipped. Nothing is loaded, and the list
        // keeps no adapter unless setupAsForums or setupAsCategories is called some other way.
        val externalObject = ChannelUtils.unpack(arguments)
        val feed = externalObject as? Feed

        category = ActionToFeedForums.getCategory(arguments)

        if (feed != null) {
            presenter?.setup(feed, category)
        }

        return guide
    }

    fun bindWidget(rootView: View) {
        // Each listener set up here holds only this weak reference and returns early once the
        // fragment has been collected.
        val feedReference = WeakReference(this)

        val spaceView = rootView.findViewById<View>(R.id.header_spacer)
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
        tvForums = rootView.findViewById(R.id.tvForums)
        tvForums?.typeface = FontHelper.boldTypeface
        ivFeedBack = rootView.findViewById(R.id.ivFeedBack)
        feedUrl = rootView.findViewById(R.id.feed_url)
        feedUrl?.typeface = FontHelper.normalTypeface
        tvBio = rootView.findViewById(R.id.tv_bio)
        tvBio?.typeface = FontHelper.normalTypeface
        appBarLayout = rootView.findViewById(R.id.app_bar)

        headerBackgroundDrawee = rootView.findViewById(R.id.header_background_image)
        headerBackgroundProgress = rootView.findViewById(R.id.header_background_spinner)
        headerBackgroundOverlay = rootView.findViewById(R.id.header_background_overlay)

        chatBackgroundDrawee = rootView.findViewById(R.id.chat_background_image)
        chatBackgroundProgress = rootView.findViewById(R.id.chat_background_spinner)
        chatBackgroundOverlay = rootView.findViewById(R.id.chat_background_overlay)

        emptyListLayout = rootView.findViewById(R.id.emptyListLayout)
        emptyList = rootView.findViewById(R.id.emptyList)

        forumsList = rootView.findViewById(R.id.forumsList)
        val llm = LinearLayoutManager(context)
        // recycleChildrenOnDetach sends child views back to the pool when the list is detached.
        // initialPrefetchItemCount asks for 10 rows to be prefetched when this list sits nested
        // inside another RecyclerView.
        llm.recycleChildrenOnDetach = true
        llm.initialPrefetchItemCount = 10
        // With no item animator, proxy updates change rows in place without change animations.
        forumsList?.itemAnimator = null
        forumsList?.layoutManager = llm
        forumsList?.setHasFixedSize(true)

        appBarLayout = rootView.findViewById(R.id.app_bar)
        val bigToolbar: View = rootView.findViewById(R.id.big_toolbar)
        val toolbarInside = rootView.findViewById<View>(R.id.toolbar_inside)
        val forumsFrame: LinearLayout = rootView.findViewById(R.id.forumsFrame)

        // AppBarLayout reports offset 0 when fully expanded and -totalScrollRange when fully
        // collapsed. The listener moves the list frame, fades between the two toolbars, shrinks
        // the feed image and refreshes the back button tint.
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                val fragment = feedReference.get() ?: return
                if (fragment.forumsList == null) {
                    return
                }
                if (appBarLayout == null) {
                    return
                }

                // The bottom margin of forumsFrame follows the visible header height. Example:
                // range 300, offset -120 gives 180. requestLayout runs only when the margin
                // actually changes, which avoids a layout pass on every repeated callback.
                val headerLayoutParams = forumsFrame.layoutParams as CoordinatorLayout.LayoutParams
                val totalOffset = appBarLayout.totalScrollRange + offset
                val hasChanged = headerLayoutParams.bottomMargin != totalOffset
                headerLayoutParams.bottomMargin = appBarLayout.totalScrollRange + offset
                if (hasChanged) {
                    forumsFrame.requestLayout()
                }

                // Maps the offset to 1 when expanded and 0 when collapsed. Example: -120 / 300 + 1
                // = 0.6. A zero scroll range makes 0/0 NaN, and that case, like any value above 1,
                // is clamped to 1.
                var state = abs((offset.toFloat() * 1f / appBarLayout.totalScrollRange) + 1.0f)
                if (state > 1f || state.isNaN()) {
                    state = 1f
                }

                val feedImage = fragment.feedImage
                if (feedImage != null) {
                    // The scale goes from 0.53 when collapsed to 1 when expanded. At state 0.6 the
                    // scale is 0.812, so d = 0.188 and r = 0.094. With the default centre pivot,
                    // shifting right and up by r times the size keeps the image's top and right
                    // edges fixed while it shrinks.
                    val scale = 0.53f + 0.47f * state
                    val d = 1.0f - scale
                    val r = d * 0.5f
                    feedImage.scaleY = scale
                    feedImage.scaleX = scale
                    feedImage.translationX = feedImage.width * r
                    feedImage.translationY = -feedImage.height * r
                }

                // The big toolbar fades out as the header collapses while the inner toolbar fades
                // in. Their alphas always sum to 1.
                bigToolbar.alpha = state
                toolbarInside?.alpha = 1.0f - state

                // Stores the visible header height before updateBackButton reads it, so the tint
                // matches this offset.
                fragment.headerState = totalOffset
                fragment.updateBackButton()
            }
        })

        btBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragment = feedReference.get() ?: return
                fragment.popBack()
            }
        })

        ivFeedBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragment = feedReference.get() ?: return
                fragment.presenter?.openFeed()
            }
        })

        creationBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragment = feedReference.get() ?: return
                fragment.presenter?.createForum()
            }
        })

        emptyList?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragment = feedReference.get() ?: return
                fragment.presenter?.createForum()
            }
        })

        feedImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragment = feedReference.get() ?: return
                fragment.presenter?.openSettingFragment()
            }
        })

        // Starts expanded without animation so the first offset callback sees state 1.
        appBarLayout?.setExpanded(true, false)

        addToAutoUpdateMarginTop(btBack)
        addToAutoUpdateMarginTop(creationBtn)
        addToAutoUpdateMarginTop(feedImage)
        addToAutoUpdateMarginTop(spaceView)
        addToAutoUpdateMarginTop(toolbarInside)

    }

    /**
     * Drops every view reference so the fragment can outlive its view. The list's adapter is
     * cleared before the proxies are stopped, and the swipe helper is detached from the list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        guide = null
        btBack = null
        feedImage = null
        creationBtn = null
        middleLayout = null
        tvName = null
        tvCategory = null
        tvNameCollapsed = null
        tvPost = null
        tvForums = null
        tvMembers = null
        feedUrl = null
        tvBio = null
        ivFeedBack = null
        appBarLayout = null
        headerBackgroundDrawee = null
        headerBackgroundProgress = null
        headerBackgroundOverlay = null
        chatBackgroundDrawee = null
        chatBackgroundProgress = null
        chatBackgroundOverlay = null
        emptyList = null
        emptyListLayout = null
        forumsList?.adapter = null
        forumsList = null
        forumsAdapter?.stopProxy()
        forumsAdapter = null
        categoryAdapter?.stopProxy()
        categoryAdapter = null
        swipeActions.attachToRecyclerView(null)
    }

    /**
     * Returns edit and delete swipe actions for a row, or null for none. There are none unless the
     * presenter exists, a cached user exists, updateFeed has stored a feed, and the user's feedId
     * equals that feed's id. The row is looked up in the presenter's category or forum proxy,
     * depending on which adapter the list is using.
     */
    override fun provideRightActions(actions: SwipeActions, recyclerView: RecyclerView, position: Int): MutableList<SwipeActions.Action>? {
        val presenter = this.presenter ?: return null
        // A missing cached user falls through to the outer elvis and returns null. A missing feed
        // or a feedId mismatch returns null from inside the block.
        SHUserManager.getCachedUser()?.also {
            val feed = this@FeedForumsFragment.feed ?: return null

            if (it.feedId != feed.id) {
                return null
            }
        } ?: return null

        val fragmentReference = WeakReference(this)

        val adapter = recyclerView.adapter
        if (adapter == categoryAdapter) {
            // the first row of the categories list is not a category
            val category = try {
                // Row 0 makes the index -1, and the resulting exception returns null. A
                // non-Category value fails this hard cast and is caught the same way.
                presenter.getCategoryProxy().store[position - 1].value as Category?
            } catch (e: Exception) {
                return null
            } ?: return null

            // The general category gets no edit or delete actions.
            if (category.isFeedGeneral) {
                return null
            }

            val context = requireContext()
            val res = context.resources

            return mutableListOf<SwipeActions.Action>().also {
                // The edit action calls the swipe function with true and then opens the category
                // editor. Each listener returns true when it acted and false when the fragment is
                // gone.
                it.add(SwipeActions.Action.builder()
                    .setTitle(context.getString(R.string.edit))
                    .setTitleColor(Color.WHITE)
                    .setBackground(ContextCompat.getDrawable(context, R.color.gray_color_swipe))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_swipe_edit_icon))
                    .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                    .setIconSize(res.getDimension(R.dimen.swipe_action_icon_size))
                    .setIconSpacing(res.getDimension(R.dimen.swipe_action_icon_space))
                    .setTitleSize(res.getDimension(R.dimen.swipe_action_text_size))
                    .setPadding(res.getDimension(R.dimen.swipe_action_padding))
                    .setListener { _, function ->
                        val fragment = fragmentReference.get() ?: return@setListener false
                        function(true)
                        fragment.presenter?.openEditCategoryFragment(category)
                        true
                    }
                    .build())
                // Delete does not delete at once. It shows a popup, registered through
                // registerDialog, whose cancel button only calls the swipe function, while the
                // danger button deletes the category and then calls it.
                it.add(SwipeActions.Action.builder()
                    .setTitle(context.getString(R.string.delete))
                    .setTitleColor(Color.WHITE)
                    .setBackground(ContextCompat.getDrawable(context, R.color.hm_red))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_delete_account))
                    .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                    .setIconSize(res.getDimension(R.dimen.swipe_action_icon_size))
                    .setIconSpacing(res.getDimension(R.dimen.swipe_action_icon_space))
                    .setTitleSize(res.getDimension(R.dimen.swipe_action_text_size))
                    .setPadding(res.getDimension(R.dimen.swipe_action_padding))
                    .setListener { _, function ->
                        val fragment = fragmentReference.get() ?: return@setListener false
                        PopupUtils.Builder(fragment.requireContext(), PopupUtils.DialogType.POPUP)
                            .body(getString(R.string.delete_category_message))
                            .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.cancel)) {
                                function(true)
                                true
                            }
                            .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete)) {
                                val fragment = fragmentReference.get() ?: return@button false
                                fragment.presenter?.deleteCategory(category)
                                function(true)
                                true
                            }
                            .build()
                            .also {
                                fragment.registerDialog(it).show()
                            }
                        true
                    }
                    .build())
            }
        } else if (adapter == forumsAdapter) {
            val forum = try {
                // The forum list has no header row, so the position is used unshifted. The soft
                // cast turns a non-Forum row into null, meaning no actions.
                presenter.getForumProxy().store[position].value as? Forum
            } catch (e: Exception) {
                return null
            } ?: return null

            val context = requireContext()
            val res = context.resources
            return mutableListOf<SwipeActions.Action>().also {
                it.add(SwipeActions.Action.builder()
                        .setTitle(context.getString(R.string.edit))
                        .setTitleColor(Color.WHITE)
                        .setBackground(ContextCompat.getDrawable(context, R.color.gray_color_swipe))
                        .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_pencil_edit_button))
                        .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                        .setIconSize(res.getDimension(R.dimen.swipe_action_icon_size))
                        .setIconSpacing(res.getDimension(R.dimen.swipe_action_icon_space))
                        .setTitleSize(res.getDimension(R.dimen.swipe_action_text_size))
                        .setPadding(res.getDimension(R.dimen.swipe_action_padding))
                        .setListener { _, function ->
                            val fragment = fragmentReference.get() ?: return@setListener false
                            function(true)
                            fragment.presenter?.openEditForumFragment(forum)
                            true
                        }
                        .build())
                // Same confirm-then-delete flow as categories, using the forum message and
                // deleteForum.
                it.add(SwipeActions.Action.builder()
                    .setTitle(context.getString(R.string.delete))
                    .setTitleColor(Color.WHITE)
                    .setBackground(ContextCompat.getDrawable(context, R.color.hm_red))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_delete_account))
                    .setIconColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                    .setIconSize(res.getDimension(R.dimen.swipe_action_icon_size))
                    .setIconSpacing(res.getDimension(R.dimen.swipe_action_icon_space))
                    .setTitleSize(res.getDimension(R.dimen.swipe_action_text_size))
                    .setPadding(res.getDimension(R.dimen.swipe_action_padding))
                    .setListener { _, function ->
                        val fragment = fragmentReference.get() ?: return@setListener false
                        PopupUtils.Builder(fragment.requireContext(), PopupUtils.DialogType.POPUP)
                            .body(getString(R.string.delete_forum_message))
                            .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.cancel)) {
                                function(true)
                                true
                            }
                            .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete)) {
                                val fragment = fragmentReference.get() ?: return@button false
                                fragment.presenter?.deleteForum(forum)
                                function(true)
                                true
                            }
                            .build()
                            .also {
                                fragment.registerDialog(it).show()
                            }
                        true
                    }
                    .build())
            }
        }
        // Reached when the list's adapter is neither of the two adapters, for example before
        // either setup method has run.
        return null
    }

    /**
     * Hides the message bar while online and shows it while offline. It does nothing when there is
     * no view or the bar is missing.
     */
    override fun onInternetAvailable(state: Boolean) {
        if (view != null) {
            val messageBar = view!!.findViewById<View>(R.id.message_bar)
            if (messageBar != null) {
                messageBar.visibility = if (state) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Switches the list to categories. Admins get the actions adapter with this fragment as its
     * action listener, private counts shown always, and swipe actions. Everyone else gets the
     * plain adapter with all counts shown. The proxy starts before the adapter is attached.
     */
    override fun setupAsCategories(isAdmin: Boolean) {
        presenter?.let {
            it.getCategoryProxy().also {
                val adapter = if (isAdmin) {
                    CategoriesAdapterActions(it, this, this)
                } else {
                    CategoriesAdapter(it, this)
                }
                adapter.setAppearance(CategoriesAdapter.Appearance.MARGIN_NONE)
                adapter.setCountMode(if (isAdmin) CategoriesAdapter.CountMode.PRIVATE_ALWAYS else CategoriesAdapter.CountMode.ALWAYS)
                adapter.startProxy()
                categoryAdapter = adapter
            }
        }

        forumsList?.also {
            it.adapter = categoryAdapter
            it.enableIntercept = false


            if (isAdmin) {
                swipeActions.attachToRecyclerView(it)
            }
        }

        feedImage?.visibility = View.GONE
        creationBtn?.visibility = View.GONE
        tvCategory?.visibility = View.GONE

        // updateFeed and countsUpdated read this flag when they run. Labels set before this call
        // keep the previous mode's wording until the next update.
        categoryMode = true
    }

    /**
     * Switches the list to forums: a subscription-style chat list on the forum proxy, the create
     * button shown, and swipe actions for admins only.
     */
    override fun setupAsForums(isAdmin: Boolean) {
        presenter?.let {
            it.getForumProxy().also {
                val adapter = ChatListAdapter(it, false, this)
                adapter.setAppearance(ChatListAdapter.Appearance.SUBSCRIPTION)
                adapter.startProxy()
                forumsAdapter = adapter
            }
        }

        forumsList?.also {
            it.adapter = forumsAdapter
            it.enableIntercept = false


            if (isAdmin) {
                swipeActions.attachToRecyclerView(it)
            }
        }

        feedImage?.visibility = View.GONE
        creationBtn?.visibility = View.VISIBLE
        tvCategory?.visibility = View.VISIBLE

        categoryMode = false
    }

    override fun onGuideShow(group: GuideGroup) {}

    /**
     * The palette is reloaded at the start of a guide, when one is hidden and when the sequence
     * completes, since applyHeaderColors tints views according to the guide's checkViews.
     */
    override fun onGuideStart() {
        presenter?.reloadPalette()
    }

    override fun onGuideFailed(group: GuideGroup) {
        guide?.also { GuideManager.hideLastGuide(it) }
    }

    /**
     * After saving progress, processGuide tries to chain the next tooltip.
     */
    override fun onGuideComplete() {
        presenter?.reloadPalette()
        GuideManager.saveLastGuide()
        processGuide()
    }

    override fun onGuideHidden(group: GuideGroup) {
        presenter?.reloadPalette()
    }

    override fun onGuideOutsideFrame(group: GuideGroup) {}

    /**
     * Builds the tooltip click provider once and reuses it. Only the FEED_FORUMS_CREATE tag gets a
     * listener, which starts forum creation, and other tags get null.
     */
    private fun prepareGuide() {
        if (tooltipClickProvider != null) {
            return
        }

        val fragmentReference = WeakReference(this)

        tooltipClickProvider = object : GuideManager.TooltipClickProvider {
            override fun getClickListener(tag: String): Guide.TooltipListener? {
                return when (tag) {
                    "FEED_FORUMS_CREATE" -> {
                        return object : Guide.TooltipListener {
                            override fun onClick(group: GuideGroup) {
                                val fragment = fragmentReference.get() ?: return
                                fragment.presenter?.createForum()
                            }
                        }
                    }
                    else -> null
                }
            }
        }
    }

    /**
     * Returns true when a tooltip was shown. FEED_FORUMS_GO_FEED is tried first.
     * FEED_FORUMS_CREATE is tried only in forum mode and only if the first was not shown. Nothing
     * happens while a guide is already active or when there is no guide.
     */
    private fun processGuide(): Boolean {
        val guideView = guide ?: return false

        prepareGuide()

        if (guideView.isActive) {
            return false
        }

        var processed = false
        if (GuideManager.showGuide("FEED_FORUMS_GO_FEED", guideView)) {
            processed = true
        } else if (!categoryMode) {
            if (GuideManager.showGuide("FEED_FORUMS_CREATE", guideView, tooltipClickProvider)) {
                processed = true
            }
        }

        // Expands the header with animation and scrolls the list to the top so the header views
        // the tooltips point at are on screen.
        if (processed) {
            appBarLayout?.setExpanded(true, true)
            forumsList?.scrollToPosition(0)
        }

        return processed
    }

    /**
     * Uses the header colour while the visible header is taller than the back button and the
     * collapsed colour otherwise. Example: button height 48 and headerState 180 give colorH, while
     * headerState 30 gives colorC. 40 is the fallback when there is no button.
     */
    fun updateBackButton() {

        if (headerState > (btBack?.height ?: 40)) {

            btBack?.setColorFilter(colorH)
        } else {
            btBack?.setColorFilter(colorC)
        }
    }

    /**
     * Tints the expanded header texts and stores the colour for the back button. It does not
     * retint the back button itself, so updatePalette calls updateBackButton afterwards.
     */
    private fun applyHeaderColors(headerColor: Int) {
        val context = requireContext()

        val whiteColor = ContextCompat.getColor(context, R.color.white)

        tvPost?.setTextColor(headerColor)
        tvMembers?.setTextColor(headerColor)
        tvForums?.setTextColor(headerColor)
        ivFeedBack?.let { guide?.checkViews(it) }
        tvName?.setTextColor(headerColor)
        tvCategory?.setTextColor(headerColor)
        tvBio?.setTextColor(headerColor)
        feedUrl?.setTextColor(headerColor)

        // When guide.checkViews returns true for the creation button, it is tinted white instead
        // of the header colour.
        if (creationBtn?.let { guide?.checkViews(it) } == true) {
            creationBtn?.setColorFilter(whiteColor)
        } else {
            creationBtn?.setColorFilter(headerColor)
        }

        colorH = headerColor
    }

    private fun applyCollapsedColors(collapsedColor: Int) {
        tvNameCollapsed?.setTextColor(collapsedColor)

        emptyList?.setTextColor(collapsedColor)

        colorC = collapsedColor
    }

    /**
     * A null category leaves the label unchanged. The general category shows a fixed string rather
     * than its name.
     */
    override fun updateCategory(category: Category?) {
        if (category == null) {
            return
        }

        if (category.isFeedGeneral) {
            tvCategory?.setText(R.string.general_category)
        } else {
            tvCategory?.text = category.name
        }

        // processGuide is posted rather than called directly, so it runs after the current update
        // has returned.
        guide?.post(object : Runnable {
            override fun run() {
                processGuide()
            }
        })
    }

    /**
     * A null feed is ignored. Otherwise the feed is stored, which enables the swipe ownership
     * check, and the titles, image, bio and address are filled in.
     */
    override fun updateFeed(feed: Feed?) {
        if (feed == null) {
            return
        }

        this@FeedForumsFragment.feed = feed

        val textBuilder = SpannableStringBuilder()
        // The title is the feed name, a space, then the mode suffix. A null name leaves a leading
        // space. The expanded and collapsed titles get the same text.
        textBuilder.append(feed.name ?: "")
        textBuilder.append(" ")
        if (categoryMode) {
            textBuilder.append(getString(R.string.forum_categories))
        } else {
            textBuilder.append(getString(R.string.forums))
        }

        tvName?.text = textBuilder
        tvNameCollapsed?.text = textBuilder

        feedImage?.also {
            FrescoHelper
                    .loadInto(it)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .uri(feed.groupImage)
                    .thumbnail(feed.thumb64)
                    .resize(ResizeOptions.forDimensions(feedImageSize, feedImageSize))
                    .load()
        }

        UiUtil.setText(tvBio, feed.bio)

        if (feed.feedUrl != null) {
            try {
                val parsedUrl = if (feed.feedUrl != null && feed.feedUrl!!.startsWith("http")) feed.feedUrl else "http://" + feed.feedUrl
                val uri = Uri.parse(parsedUrl)
                UiUtil.setText(feedUrl, uri.host)
            } catch (e: Exception) {
                UiUtil.setText(feedUrl, feed.feedUrl)
            }
        } else {
            UiUtil.setText(feedUrl, feed.feedUrl)
        }

        guide?.post(object : Runnable {
            override fun run() {
                processGuide()
            }
        })
    }

    /**
     * Counts are shown through plural resources with suffixedNumber formatting. In category mode
     * the posts value is labelled as categories.
     */
    override fun countsUpdated(posts: Int, members: Int, forums: Int) {
        tvForums?.text = resources.getQuantityString(R.plurals.forums, forums, StringUtils.suffixedNumber(forums))
        tvMembers?.text = resources.getQuantityString(R.plurals.members, members, StringUtils.suffixedNumber(members))

        if (categoryMode) {
            tvPost?.text = resources.getQuantityString(R.plurals.categories, posts, StringUtils.suffixedNumber(posts))
        } else {
            tvPost?.text = resources.getQuantityString(R.plurals.posts, posts, StringUtils.suffixedNumber(posts))
        }
    }

    override fun updateEmptyList(show: Boolean) {
        emptyListLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Loads the header image at screen width by a quarter of screen height; a 1080x2340 screen
     * gives 1080x585. If the fragment has no context, it logs and returns. If either the drawee or
     * its progress view is missing, nothing loads.
     */
    override fun setHeaderBackground(image: String?, palette: StreamPalette?, state: StreamPalette.State) {
        val metrics: DisplayMetrics

        try {
            metrics = requireContext().resources.displayMetrics
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        headerBackgroundDrawee?.also {
            headerBackgroundProgress?.also {

                val fragmentReference = WeakReference(this)

                FrescoHelper
                        .loadInto(headerBackgroundDrawee!!)
                        .syncDisc(true)
                        .cache(ImageRequest.CacheChoice.SMALL)
                        .uri(image)
                        .listener(FrescoHelper.MergeControllerListener(object : FrescoHelper.BaseController() {
                            // Each load event updates the shared state before updatePalette runs.
                            // Intermediate and final images mark the header background as loaded,
                            // while submit and failure mark it as not loaded. The state is written
                            // even when the fragment is gone.
                            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                val fragment = fragmentReference.get()
                                state.isHeaderBackgroundLoaded = true
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                                super.onIntermediateImageSet(id, imageInfo)
                                val fragment = fragmentReference.get()
                                state.isHeaderBackgroundLoaded = true
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                            override fun onFailure(id: String?, throwable: Throwable?) {
                                super.onFailure(id, throwable)
                                val fragment = fragmentReference.get()
                                state.isHeaderBackgroundLoaded = false
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                            override fun onSubmit(id: String?, callerContext: Any?) {
                                super.onSubmit(id, callerContext)
                                val fragment = fragmentReference.get()
                                state.isHeaderBackgroundLoaded = false
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                        }, FrescoHelper.VisibleController(FrescoHelper.VisibleController.Mode.PROGRESS, headerBackgroundProgress!!)))
                        .resize(ResizeOptions.forDimensions(metrics.widthPixels, metrics.heightPixels / 4))
                        .load()
            }
        }
    }

    /**
     * Same flow as setHeaderBackground, but for the chat wallpaper. It is resized to the full
     * screen and sets isBackgroundLoaded instead.
     */
    override fun setChatBackground(image: String?, palette: StreamPalette?, state: StreamPalette.State) {
        val metrics: DisplayMetrics

        try {
            metrics = requireContext().resources.displayMetrics
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        chatBackgroundDrawee?.also {
            chatBackgroundProgress?.also {

                val fragmentReference = WeakReference(this)

                FrescoHelper.loadInto(chatBackgroundDrawee!!)
                        .syncDisc(true)
                        .cache(ImageRequest.CacheChoice.SMALL)
                        .uri(image)
                        .listener(FrescoHelper.MergeControllerListener(object : FrescoHelper.BaseController() {
                            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                val fragment = fragmentReference.get()
                                state.isBackgroundLoaded = true
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                                super.onIntermediateImageSet(id, imageInfo)
                                val fragment = fragmentReference.get()
                                state.isBackgroundLoaded = true
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                            override fun onFailure(id: String?, throwable: Throwable?) {
                                super.onFailure(id, throwable)
                                val fragment = fragmentReference.get()
                                state.isBackgroundLoaded = false
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                            override fun onSubmit(id: String?, callerContext: Any?) {
                                super.onSubmit(id, callerContext)
                                val fragment = fragmentReference.get()
                                state.isBackgroundLoaded = false
                                if (fragment != null) {
                                    fragment.updatePalette(palette, state)
                                }
                            }
                        }, FrescoHelper.VisibleController(FrescoHelper.VisibleController.Mode.PROGRESS, chatBackgroundProgress!!)))
                        .resize(ResizeOptions.forDimensions(metrics.widthPixels, metrics.heightPixels))
                        .load()
            }
        }
    }

    /**
     * Chooses overlays, text colours, the feed icon, the toolbar colour and the adapter palette
     * from the palette and the load state. It is called after every image load event and can run
     * many times per load.
     */
    override fun updatePalette(palette: StreamPalette?, state: StreamPalette.State) {
        // set overlays
        if (state.isBackgroundLoaded && StreamPalette.hasBackground(palette)) {
            if (StreamPalette.isDarkTextCombined(palette, false, true)) {
                chatBackgroundOverlay?.setBackgroundResource(R.color.wallpaper_overlay_light_forum)
            } else {
                chatBackgroundOverlay?.setBackgroundResource(R.color.wallpaper_overlay_dark_forum)
            }
            chatBackgroundOverlay?.visibility = View.VISIBLE
        } else {
            // make overlay invisible if there is no wallpaper
            chatBackgroundOverlay?.setBackgroundResource(R.color.trans)
            chatBackgroundOverlay?.visibility = View.GONE
        }
        // The header overlay shows only while its image has loaded and the palette has a header
        // background. A light overlay goes under dark text and a dark overlay under light text.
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

        val context = requireContext()

        val whiteColor = ContextCompat.getColor(context, R.color.white)
        val blackColor = ContextCompat.getColor(context, R.color.black)

        // Light header text is used only when at least one background has loaded and the combined
        // palette does not ask for dark text. The header-loaded flag is passed as the second
        // argument, so whether the header image counts depends on it having loaded.
        if ((state.isHeaderBackgroundLoaded || state.isBackgroundLoaded) && !StreamPalette.isDarkTextCombined(palette, state.isHeaderBackgroundLoaded, true)) {
            // light header text
            applyHeaderColors(whiteColor)

            // The collapsed colour follows the same rule in both branches. It is black when the
            // palette asks for dark text with the header counted or has a header background, and
            // white otherwise.
            if (StreamPalette.isDarkTextCombined(palette, true, true) || StreamPalette.hasHeaderBackground(palette)) {
                applyCollapsedColors(blackColor)
            } else {
                applyCollapsedColors(whiteColor)
            }

            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, feedImage)
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage)
            }

            toolbarColor = Color.BLACK
        } else {
            // dark header text
            applyHeaderColors(blackColor)

            if (StreamPalette.isDarkTextCombined(palette, true, true) || StreamPalette.hasHeaderBackground(palette)) {
                applyCollapsedColors(blackColor)
            } else {
                applyCollapsedColors(whiteColor)
            }

            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, feedImage)
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage)
            }

            // In the dark-text branch the system bar is white only when there is no palette at
            // all.
            toolbarColor = if (palette == null) Color.WHITE else Color.BLACK
        }

        // Reapplies the back button tint with the colorH and colorC just stored.
        updateBackButton()

        // check that we have background
        if (!state.isBackgroundLoaded) {
            setAdapterPalette(null)
        } else {
            setAdapterPalette(palette)
        }

        // Runs last, after toolbarColor has been set, which getSystemBarColor returns.
        updateSystemBarColor()
    }

    /**
     * A null palette becomes a null combined palette. Both adapters are given the result, and
     * whichever adapter is null is skipped.
     */
    private fun setAdapterPalette(palette: StreamPalette?) {
        val combinedPalette = palette?.getCombinedPalette(
            combinedPalette,
            true,
            true
        )

        forumsAdapter?.setStreamPalette(combinedPalette)
        categoryAdapter?.setStreamPalette(combinedPalette)
    }

    override fun getSystemBarColor(): Int {
        return toolbarColor
    }

    override fun handlesTopPaddingItself(): Boolean {
        // we handle top padding ourselves
        return true
    }

    /**
     * A selected channel opens its chat straight away. A null channel is ignored.
     */
    override fun onSelected(channel: StreamBase?) {
        channel?.also {
            navigate(ActionGoChat(it, ActionGoChat.Type.JUST_OPEN))
        }
    }

    /**
     * The categories list footer starts category creation.
     */
    override fun onFooterClick() {
        presenter?.createCategory()
    }

    /**
     * A null category is ignored. Otherwise the choice is passed to the presenter.
     */
    override fun onCategoryClick(category: Category?) {
        if (category == null) {
            return
        }
        presenter?.categorySelected(category)
    }

    override fun onActionClick(category: Category) {

    }

    override fun getTextForCreateForumProfileFirst(): String {
        return getString(R.string.create_forum_profile_first)
    }
}
