/*
 * Shows a podcast library screen: a list of feeds backed by the presenter's feed proxy, with a
 * back button, a help view and an empty-state popup, all wrapped in a Guide overlay that can run
 * tooltip tours. onCreateView wraps the inflated layout, builds a new presenter around the
 * fragment's proxy store, binds the widgets and only then calls setup, so any view callback the
 * presenter makes can reach bound views. Guide callbacks drive processGuide, which chains tours
 * after each completion. onDestroyView releases the views and stops the adapter's proxy.
 */
package com.aldenix.core.fragment.podcast

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.aldenix.core.R
import com.aldenix.core.adapter.ChatListAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.guide.Guide
import com.aldenix.core.guide.GuideGroup
import com.aldenix.core.helper.FontHelper
import com.aldenix.core.model.Feed
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.mvp.presenter.feed.PodcastsLibraryFragmentPresenter
import com.aldenix.core.mvp.view.contract.PodcastsLibraryFragmentView
import com.aldenix.core.ui.guide.GuideManager
import com.aldenix.core.views.BetterRecyclerView
import com.aldenix.core.views.help.HelpPodcastLibView
import java.lang.ref.WeakReference

class PodcastsLibraryFragment :
    BaseFragment(),
    PodcastsLibraryFragmentView,
    ChatListAdapter.ChatListItemListener,
    Guide.GuideListener {
    var presenter: PodcastsLibraryFragmentPresenter? = null

    /**
     * Created once per fragment instance and handed to every presenter built in onCreateView, so
     * it outlives view recreation while presenters do not.
     */
    private val _proxyStore =
        PodcastsLibraryFragmentPresenter.ProxyStore()

    private var btBack: ImageButton? = null
    private var middleLayout: View? = null
    private var podcastList: BetterRecyclerView? = null
    private var tvTitle: TextView? = null
    private var podcastPopUpLayout: ConstraintLayout? = null
    private var helpPodcastLibView: HelpPodcastLibView? = null
    private var podcastsLibraryAdapter: ChatListAdapter? = null
    private var guide: Guide? = null
    private var tooltipClickProvider: GuideManager.TooltipClickProvider? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Returned by getSystemBarColor.
     */
    private val toolbarColor = Color.WHITE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.podcasts_library_fragment, container, false)
        // The Guide wraps the inflated layout and is itself the view returned from onCreateView.
        // The fragment registers as a weak listener, and a tap outside the tooltip dismisses it.
        val guide = Guide.wrap(view)
        guide.addWeakListener(this)
        guide.setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark))
        guide.clickOutsideHidesGuide = true
        guide.setActionViewLayout(R.layout.guide_gotit)
        this.guide = guide

        val presenter =
            PodcastsLibraryFragmentPresenter(this, _proxyStore)
        this.presenter = presenter
        setPresenterBase(presenter)

        bindWidget(view)

        // Runs after bindWidget, because the adapter setup and empty-list toggling work through
        // the widgets bound there.
        this.presenter?.setup()

        return guide
    }

    fun bindWidget(rootView: View) {
        // Click listeners reach the fragment only through this weak reference, so the views do not
        // keep it alive.
        val weak = WeakReference(this)
        val headerSpacer = rootView.findViewById<View>(R.id.header_spacer)
        btBack = rootView.findViewById(R.id.llBack)
        appBarLayout = rootView.findViewById(R.id.app_bar)

        tvTitle = rootView.findViewById<TextView>(R.id.tvTitle)
        podcastPopUpLayout = rootView.findViewById(R.id.podcast_pop_up_layout)
        helpPodcastLibView = rootView.findViewById(R.id.help_podcast_layout)

        podcastList = rootView.findViewById<BetterRecyclerView>(R.id.forumsList)
        // Children are recycled on detach and up to 10 items are prefetched. Item animations are
        // turned off for the list.
        val llm = LinearLayoutManager(context)
        llm.setRecycleChildrenOnDetach(true)
        llm.setInitialPrefetchItemCount(10)
        podcastList?.setItemAnimator(null)
        podcastList?.setLayoutManager(llm)
        podcastList?.setHasFixedSize(true)

        appBarLayout = rootView.findViewById(R.id.app_bar)
        val toolbarInside = rootView.findViewById<View>(R.id.toolbar_inside)

        tvTitle?.typeface = FontHelper.boldTypeface

        btBack?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    weak.get()?.popBack()
                }
            }
        )

        helpPodcastLibView?.listener = object : HelpPodcastLibView.Listener{
            override fun onSearchClick(help: HelpPodcastLibView) {
                weak.get()?.presenter?.onHelpSearch()
            }
        }


        // These three views are registered for top-margin updates, which matches
        // handlesTopPaddingItself returning true at the bottom.
        addToAutoUpdateMarginTop(btBack)
        addToAutoUpdateMarginTop(headerSpacer)
        addToAutoUpdateMarginTop(toolbarInside)
    }

    override fun onInternetAvailable(state: Boolean) {
        // Does nothing while no view exists. The message bar shows only when state is false,
        // meaning offline.
        val view = view ?: return
        val ivSignal = view.findViewById<View>(R.id.message_bar)
        ivSignal?.visibility = if (state) View.GONE else View.VISIBLE
    }

    override fun onGuideStart() {
    }

    override fun onGuideShow(group: GuideGroup) {
    }

    override fun onGuideHidden(group: GuideGroup) {
    }

    override fun onGuideFailed(group: GuideGroup) {
        // A failed group hides the last guide, if the view still holds one.
        guide?.let {
            GuideManager.hideLastGuide(it)
        }
    }

    override fun onGuideOutsideFrame(group: GuideGroup) {
    }

    override fun onGuideComplete() {
        // The finished guide is saved first, then processGuide tries to start the next one.
        GuideManager.saveLastGuide()
        processGuide()
    }

    private fun prepareGuide() {
        // The provider is built only once, and its getClickListener returns null for every tag.
        if (tooltipClickProvider != null) {
            return
        }

        val weak = WeakReference(this)
        tooltipClickProvider =
            object : GuideManager.TooltipClickProvider {
                override fun getClickListener(tag: String): Guide.TooltipListener? {
                    return null
                }
            }
    }

    /**
     * Returns false when there is no guide or one is already showing. Otherwise it tries
     * "FEED_FORUMS_GO_FEED", falls back to "FEED_FORUMS_CREATE" with the click provider, and
     * returns whether either started.
     */
    private fun processGuide(): Boolean {
        val guide = this.guide ?: return false
        prepareGuide()

        if (guide.isActive) {
            return false
        }

        var started = GuideManager.showGuide("FEED_FORUMS_GO_FEED", guide)
        if (!started) {
            started = GuideManager.showGuide("FEED_FORUMS_CREATE", guide, tooltipClickProvider)
        }

        if (started) {
            // When a guide starts, the app bar expands with animation and the list jumps to its
            // first item.
            appBarLayout?.setExpanded(true, true)
            podcastList?.scrollToPosition(0)
        }
        return started
    }

    override fun setupFollowingFeedAdapter() {
        val proxy = presenter?.feedProxy ?: return
        // The empty-state popup is updated before the list check, so it still toggles when the
        // list is already gone. With no presenter or proxy, nothing happens.
        updateEmptyList(proxy.isEmpty)
        podcastList ?: return
        podcastsLibraryAdapter = ChatListAdapter(proxy, false, this)
        podcastsLibraryAdapter?.setAppearance(ChatListAdapter.Appearance.PODCASTPAGE)
        podcastList?.setAdapter(podcastsLibraryAdapter)
        podcastList?.enableIntercept = false
        // The proxy starts only after the adapter is attached to the list.
        podcastsLibraryAdapter?.startProxy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        guide = null
        btBack = null
        middleLayout = null
        appBarLayout = null
        podcastPopUpLayout = null
        // The adapter is detached from the list before its proxy is stopped and the reference
        // dropped.
        podcastList?.setAdapter(null)
        podcastList = null
        podcastsLibraryAdapter?.stopProxy()
        podcastsLibraryAdapter = null
        tvTitle = null
    }

    override fun getSystemBarColor(): Int {
        return toolbarColor
    }

    override fun updateEmptyList(visible: Boolean) {
        // A true value shows the empty-state popup, and false removes it from layout.
        podcastPopUpLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onSelected(channel: StreamBase?) {
        // Null or non-Feed selections are ignored. Only a Feed opens the feed library.
        val feed = channel as? Feed ?: return
        presenter?.openFeedLibraryFragment(feed)
    }

    override fun handlesTopPaddingItself(): Boolean {
        return true
    }
}
