/*
 * Presents the podcast library screen by merging two channel monitors, the user's FEED channels
 * and a named library channel, into one sorted, filtered proxy list held in a ProxyStore.
 * startPresenter opens each monitor only if it is not already held. It then sets the proxy filter,
 * preloads and subscribes each monitor into the proxy under its own index, and refreshes the empty
 * state on every proxy UI event. stopPresenter closes both monitors and nulls them so the next
 * start reopens them. The remaining methods only forward navigation to the view.
 */
package com.aldenix.core.mvp.presenter.feed

import android.annotation.SuppressLint
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.comparators.StreamPodcastComparator
import com.aldenix.core.model.Feed
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.MergedMonitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.mvp.view.contract.PodcastsLibraryFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts
import com.aldenix.core.ui.navigation.actions.ActionToSearchFeedPodcast
import io.reactivex.rxkotlin.addTo
import java.lang.ref.WeakReference

class PodcastsLibraryFragmentPresenter(view: PodcastsLibraryFragmentView, private val proxyStore: ProxyStore) : PresenterBase(view) {

    // REACTIVE BASE ====================================================================
    private var feedMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, out MergedMonitor<String, StreamBase>>? = null
    private var libraryMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, out MergedMonitor<String, StreamBase>>? = null
    /**
     * Read from the injected ProxyStore on every access, so the proxy, its comparator and its
     * filter belong to that store rather than to this presenter.
     */
    val feedProxy: CollectionMonitorProxy<String, StreamBase>
        get() = this.proxyStore.feedMonitorProxy

    /**
     * Sets up the following feed adapter in the view
     */
    fun setup() {
        getViewAs<PodcastsLibraryFragmentView>()?.setupFollowingFeedAdapter()
    }

    @SuppressLint("CheckResult")
    override fun startPresenter(baseUiView: IBaseUiView) {
        super.startPresenter(baseUiView)

        // Held weakly so the proxy subscription below does not keep this presenter reachable; once
        // it is collected, events are ignored.
        val presenter = WeakReference(this)

        // Subscribe for running podcasts feeds update
        if (feedMonitor == null) {
            // The null checks stop a second start without a stop in between from opening another
            // reference; stopPresenter resets both fields to null.
            feedMonitor = SHChannelManager.getInstance().watchForUserChannels(ChannelType.FEED, true)
        }
        if (libraryMonitor == null) {
            libraryMonitor = SHChannelManager.watchForNamedUserChannels("PODCAST_LIBRARY_MONITOR", true)
        }

        // Some feeds without podcasts -- are hidden (exclude)
        feedProxy.setFilter(object: CollectionMonitorProxy.Filter<StreamBase> {
            override fun test(value: StreamBase): Boolean {
                // Only Feed values with a positive podcastCount pass. A Feed with podcastCount 3
                // is kept, one with 0 is hidden, and any non-Feed StreamBase falls back to 0 and
                // is hidden.
                return ((value as? Feed)?.podcastCount ?: 0) > 0
            }
        })

        // Bind data
        updateEmptyList()

        // Subscribe collection updates
        feedMonitor?.apply {
            // Each monitor is preloaded before its UI event source is subscribed, both into the
            // same proxy; the trailing 0 here and 1 below give each monitor a distinct index.
            feedProxy.preload(this.get(), 0)
            feedProxy.subscribe(this.get().eventSourceUi, 0)
        }

        libraryMonitor?.apply {
            feedProxy.preload(this.get(), 1)
            feedProxy.subscribe(this.get().eventSourceUi, 1)
        }

        // Every UI event from the proxy re-checks emptiness, and the subscription is tied to
        // baseCompositeSubscription.
        feedProxy.eventSourceUi.subscribe { presenter.get()?.updateEmptyList() }.addTo(this.baseCompositeSubscription)
    }

    @SuppressLint("CheckResult")
    private fun updateEmptyList() {
        // Does nothing when no PodcastsLibraryFragmentView is attached.
        getViewAs<PodcastsLibraryFragmentView>()?.updateEmptyList(feedProxy.isEmpty)
    }

    override fun stopPresenter() {
        super.stopPresenter()

        // Close library and feed monitors
        libraryMonitor?.apply { this.close(); libraryMonitor = null }
        // Closing and nulling both references lets a later startPresenter open fresh monitors,
        // while the proxy itself stays in the ProxyStore.
        feedMonitor?.apply { this.close(); feedMonitor = null }
    }

    /**
     * Open feed library fragment for selected feed
     */
    fun openFeedLibraryFragment(feed: Feed) {
        getViewAs<PodcastsLibraryFragmentView>()?.let {
            // Feeds that allow podcast categories open in CATEGORY_LIST mode; the others use the
            // two-argument ActionToFeedPodcasts constructor.
            if (feed.allowPodcastCategories) {
                it.navigate(ActionToFeedPodcasts(feed, ActionToFeedPodcasts.Mode.CATEGORY_LIST, null, true))
            } else {
                it.navigate(ActionToFeedPodcasts(feed, true))
            }
        }
    }

    /**
     * Called when user want to search feed/podcast
     */
    fun onHelpSearch() {
        getViewAs<PodcastsLibraryFragmentView>()?.navigate(ActionToSearchFeedPodcast())
    }

    /**
     * Storage for proxy/list related objects
     */
    class ProxyStore {

        // Stream sorting comparator
        private val streamDesc = StreamPodcastComparator(StreamPodcastComparator.Type.DESC)

        // Monitor to watch feed for changes
        val feedMonitorProxy = CollectionMonitorProxy<String, StreamBase>(
                comparator = streamDesc, preprocessor =  null
        )
    }
}
