/*
 * Presents a feed either as a list of its categories or, when a category is given, as the forums
 * inside that category. setup stores the feed and optional category and picks the view mode.
 * startPresenter then opens monitors for the feed channel, its categories and, in category mode,
 * its forums. It feeds their records into the shared proxies and redraws palette, counts and the
 * empty state on the main thread. stopPresenter closes the monitors and releases the proxies, so
 * setup must run before startPresenter or no monitor opens. Navigation and delete actions use the
 * current feed and report failures through the view's dialogs.
 */
package com.aldenix.core.mvp.presenter.feed

import com.aldenix.core.R
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.managers.SHCategoryManager
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHOperationManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.comparators.CategoryComparator
import com.aldenix.core.managers.utils.comparators.StreamComparator
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.mvp.view.contract.FeedForumsFragmentView
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.navigation.actions.ActionToCategorySettings
import com.aldenix.core.ui.navigation.actions.ActionToChatForumInfoSettings
import com.aldenix.core.ui.navigation.actions.ActionToChatSettings
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory
import com.aldenix.core.ui.navigation.actions.ActionToFeedForums
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The sorted collections live in the injected ProxyStore, not in the presenter. This presenter
 * only preloads, subscribes, reads and releases them.
 */
class FeedForumsFragmentPresenter(
    view: FeedForumsFragmentView,
    private val proxyStore: ProxyStore
) : PresenterBase(view) {
    /**
     * Watches the feed's own channel. It is non-null only between startPresenter and
     * stopPresenter, and the null check there keeps it from being opened twice.
     */
    private var monitor: MonitorStore.Reference<String, StreamBase, SHChannelManager.ChannelMonitor>? =
        null

    /**
     * Opened only when a category is set; it supplies the forums of that category.
     */
    private var feedForumsMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, SHChannelManager.FeedForumsMonitor>? =
        null


    /**
     * Watches all categories of the feed, in both view modes.
     */
    private var feedCategoryMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, SHCategoryManager.CategoryMonitor>? =
        null

    /**
     * Replaced by every non-null feed that reaches updateStreamBase, so it tracks the newest
     * channel event.
     */
    var feed: Feed? = null
        private set
    private var category: Category? = null
    private var feedId: String? = null

    private var palette: StreamPalette? = null
    /**
     * Starts as the class name rather than null, so the first comparison in updateStreamBase
     * differs even when the feed's image is null. That makes the first update push the header to
     * the view.
     */
    private var headerImage: String? = this::class.java.simpleName
    private var chatBackgroundImage: String? = this::class.java.simpleName
    /**
     * The same state object is passed with every palette, header and background call.
     */
    private var paletteState = StreamPalette.State()

    /**
     * True only after the forum monitor reports READY. It keeps the empty-list state hidden while
     * forums are still loading.
     */
    private var forumsReady: Boolean = false

    /**
     * Set in setup. It gates createCategory and decides whether private forums are counted.
     */
    private var isAdmin: Boolean = false

    /**
     * Forums are kept in descending StreamComparator order; categories in ascending
     * CategoryComparator order with NAME_GENERAL_FIRST mode.
     */
    class ProxyStore {
        private val streamDesc = StreamComparator(StreamComparator.Type.DESC)
        private val categoryAsc =
            CategoryComparator(CategoryComparator.Mode.NAME_GENERAL_FIRST, CategoryComparator.Type.ASC)
        private val forumProxy = CollectionMonitorProxy<String, StreamBase>(streamDesc, null)
        private val categoryProxy = CollectionMonitorProxy<String, Category>(categoryAsc, null)

        fun getForumProxy(): CollectionMonitorProxy<String, StreamBase> {
            return forumProxy
        }

        fun getCategoryProxy(): CollectionMonitorProxy<String, Category> {
            return categoryProxy
        }
    }

    fun getForumProxy() : CollectionMonitorProxy<String, StreamBase>{
        return proxyStore.getForumProxy()
    }
    fun getCategoryProxy() : CollectionMonitorProxy<String, Category>{
        return proxyStore.getCategoryProxy()
    }

    /**
     * The fields are stored even with no view attached. isAdmin, the view mode and the first
     * pushes to the view happen only when a view exists. isAdmin compares the cached user's uid
     * with the feed's adminId.
     */
    fun setup(_feed: Feed, _category: Category?) {
        feed = _feed
        category = _category
        feedId = _feed.id

        val user = SHUserManager.getCachedUser()
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            isAdmin = user?.uid == _feed.adminId

            // A null category shows the category list; a given category shows its forums.
            if (_category == null) {
                view.setupAsCategories(isAdmin)
            } else {
                view.setupAsForums(isAdmin)
            }
            updateCategory(_category)
            updateStreamBase(_feed)
        }
    }

    /**
     * A null category is ignored, keeping the previous one. A non-null one also refreshes the
     * counts, since members come from the category.
     */
    private fun updateCategory(category: Category?) {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            if (category != null) {
                this.category = category
                view.updateCategory(category)
                updateCounts()
            }
        }
    }

    /**
     * Resends the cached palette with no change check, unlike updateStreamBase.
     */
    fun reloadPalette() {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            view.updatePalette(palette, paletteState)
        }
    }

    /**
     * Each view call is made only when its value changed, which avoids redundant redraws. A null
     * feed is ignored entirely.
     */
    internal fun updateStreamBase(feed: Feed?) {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            if (feed != null) {
                this.feed = feed
                view.updateFeed(feed)

                // Compared with equals, so an equal palette from a new event does not redraw.
                if (palette != feed.palette) {
                    this.palette = feed.palette
                    view.updatePalette(feed.palette, paletteState)
                }

                // With a header background, the image is pushed only when its URL changes. Without
                // one, the header is cleared on every call.
                if (StreamPalette.hasHeaderBackground(palette)) {
                    if (headerImage != feed.linkOptimized.headerBackgroundImage) {
                        this.headerImage = feed.linkOptimized.headerBackgroundImage
                        view.setHeaderBackground(headerImage, palette, paletteState)
                    }
                } else {
                    this.headerImage = null
                    view.setHeaderBackground(null, palette, paletteState)
                }
                // Same rule as the header, applied to the chat background image.
                if (StreamPalette.hasBackground(palette)) {
                    if (feed.linkOptimized.backgroundImage != this.chatBackgroundImage) {
                        this.chatBackgroundImage = feed.linkOptimized.backgroundImage
                        (view)?.setChatBackground(
                            this.chatBackgroundImage,
                            palette,
                            paletteState
                        )
                    }
                } else {
                    view.setChatBackground(null, palette, paletteState)
                    this.chatBackgroundImage = null
                }

                updateCounts()
            }
        }
    }

    /**
     * In category mode it sums posts over every forum in the proxy; for example, forums with 3 and
     * 5 posts give 8. Members come from the category and the forum count from the proxy size. The
     * sum is a Long narrowed to Int for the view.
     */
    internal fun updateCounts() {
        val view = getViewAs<FeedForumsFragmentView>()

        if (view != null) {
            if (category != null) {
                var posts = 0L
                for (record in getForumProxy().store) {
                    val channel = record.value
                    if (channel != null) {
                        posts += channel.posts
                    }
                }

                view.countsUpdated(posts.toInt(), category?.members ?: 0, getForumProxy().size)
            } else if (feed != null) {
                // Private forums count only for admins. With 4 public and 2 private forums, an
                // admin sees 6 and anyone else sees 4.
                val forums = feed!!.forumCount + (if (isAdmin) feed!!.forumCountPrivate else 0)
                // The category count comes from the category proxy, not from the feed.
                view.countsUpdated(getCategoryProxy().size, feed!!.forumMembers, forums)
            }
        }
    }

    /**
     * The empty state is shown only in category mode, once the forum monitor is READY and holds no
     * stored records. Category-list mode always passes false.
     */
    private fun updateEmptyList() {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            val monitor = feedForumsMonitor
            if (category != null && monitor != null) {
                view.updateEmptyList(forumsReady && !monitor.get().hasStored())
            } else {
                view.updateEmptyList(false)
            }
        }
    }

    /**
     * Each monitor is opened only if it is null and the feed id is known. After stopPresenter
     * nulls them, a restart reopens them.
     */
    override fun startPresenter(baseUiView: IBaseUiView) {
        super.startPresenter(baseUiView)

        val targetFeedId = feedId
        val targetCategory = category
        val user = SHUserManager.getCachedUser()

        // Subscriptions reach the presenter through this weak reference, so they do not keep it
        // strongly reachable.
        val wSelf = WeakReference(this)

        if (monitor == null && targetFeedId != null) {
            monitor = SHChannelManager.watchForChannel(targetFeedId, ChannelType.FEED, true)
        }

        if (feedCategoryMonitor == null && targetFeedId != null) {
            feedCategoryMonitor = SHCategoryManager.watchForCategories(
                targetFeedId,
                true
            )
        }

        // uid!! throws if the category has no uid. The second argument is true when the cached
        // user's feedId is this feed.
        if (targetCategory != null && feedForumsMonitor == null && targetFeedId != null) {
            feedForumsMonitor = SHChannelManager.watchForFeedForumsCategory(
                targetCategory.uid!!, user?.feedId == targetFeedId, true
            )

            //in case category update arrived
            feedCategoryMonitor?.get()?.let { monitor ->
                baseCompositeSubscription.add(
                    monitor.eventSource.filter { it.value?.key == targetCategory.uid }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ event ->
                            val category = event.value?.value
                            // Only events whose key matches this category's uid reach here; a null
                            // value is skipped.
                            if (category != null) {
                                wSelf.get()?.updateCategory(category)
                            }
                        }, { })
                )
            }
        }

        // If the event value is not a Feed, the current feed is passed again, so palette and
        // counts still refresh.
        monitor?.get()?.eventSourceUi?.subscribe({ stream ->
            wSelf.get()?.let {
                it.updateStreamBase(stream.value as? Feed ?: it.feed)
            }
        }, { })?.addTo(baseCompositeSubscription)


        // Any change in either proxy recomputes the counts.
        baseCompositeSubscription.add(getForumProxy().eventSourceUi.subscribe { wSelf.get()?.updateCounts() })
        baseCompositeSubscription.add(getCategoryProxy().eventSourceUi.subscribe { wSelf.get()?.updateCounts() })


        // Readiness is reset before wiring, so the empty state stays hidden until a new READY
        // arrives.
        forumsReady = false
        updateEmptyList()


        feedForumsMonitor?.let {
            // Preloading before subscribing lets the proxy start from the records already stored
            // and then follow live events.
            getForumProxy().preload(it.get())
            getForumProxy().subscribe(it.get().eventSourceUi)

            // State events are delayed 300 ms and observed on the main thread. Any state other
            // than READY sets forumsReady back to false.
            it.get().stateEventSource
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    wSelf.get()?.forumsReady =  it == Monitor.StateEvent.READY
                    wSelf.get()?.updateEmptyList()
                }.addTo(baseCompositeSubscription)


            // Each forum event rechecks the empty state, since records may have been added or
            // removed.
            it.get().eventSourceUi
                .subscribe { wSelf.get()?.updateEmptyList() }
                .addTo(baseCompositeSubscription)
        }

        feedCategoryMonitor?.let {
            getCategoryProxy().preload(it.get())
            getCategoryProxy().subscribe(it.get().eventSourceUi)
        }
    }

    /**
     * Monitors are closed and nulled so the next startPresenter opens fresh ones. The proxies are
     * then released.
     */
    @Throws(Throwable::class)
    override fun stopPresenter() {
        super.stopPresenter()
        if (this.monitor != null) {
            monitor?.close()
            monitor = null
        }
        if (this.feedForumsMonitor != null) {
            feedForumsMonitor?.close()
            feedForumsMonitor = null
        }
        if (this.feedCategoryMonitor != null) {
            feedCategoryMonitor?.close()
            feedCategoryMonitor = null
        }

        getForumProxy().release()
        getCategoryProxy().release()

    }

    /**
     * Opens the same screen with a category set, which puts it in forum mode.
     */
    fun categorySelected(category: Category) {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            feed?.let { feed ->
                view.navigate(ActionToFeedForums(feed, category))
            }
        }
    }

    /**
     * Non-admins are ignored silently. The category prepared by SHCategoryManager for this feed
     * opens in the CREATE flow.
     */
    fun createCategory() {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            if (!isAdmin) {
                return
            }

            feed?.let { feed ->
                view.navigate(
                    ActionToEditCategory(
                        SHCategoryManager.prepareFeedForumCategory(feed),
                        feed, CreateEditFlow.CREATE
                    )
                )
            }
        }
    }
    /**
     * Returns to feedFragment if popBackTo succeeds; otherwise it navigates to the feed chat.
     */
    fun openFeed() {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            feed?.let { feed ->
                if(!view.popBackTo(R.id.feedFragment)){
                    view.navigate(ActionGoChat(feed,ActionGoChat.Type.JUST_OPEN))
                }
            }
        }
    }

    fun openSettingFragment() {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            feed?.let { feed ->
                view.navigate(ActionToChatSettings(feed))
            }
        }
    }

    /**
     * Does nothing while feed is null.
     */
    fun openEditCategoryFragment(category: Category) {
        feed?.let { feed ->
            view.navigate(ActionToCategorySettings(category, feed))
        }
    }

    /**
     * Fails with a TimeoutException after Configs.OPERATION_TIMEOUT seconds, which shows the
     * connection dialog. Other errors show their localized message, and success does nothing here.
     */
    fun deleteCategory(category: Category) {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            val disposable = SHCategoryManager.deleteCategory(category)
                .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.operationHelper.getComposeCompletable())
                .subscribe({
                }, { err ->
                    if (err is TimeoutException) {
                        view.showInternetConnectionErrorDialog()
                    } else {
                        view.showErrorDialog(err.localizedMessage)
                    }
                })

            // Tracked together with the presenter's other subscriptions in
            // baseCompositeSubscription.
            baseCompositeSubscription.add(disposable)
        }
    }

    /**
     * Same timeout and error handling as deleteCategory, but it removes the forum's channel
     * through SHOperationManager.
     */
    fun deleteForum(forum: Forum) {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            val disposable = SHOperationManager.removeChannel(forum)
                .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.operationHelper.getComposeCompletable())
                .subscribe({
                }, { err ->
                    if (err is TimeoutException) {
                        view.showInternetConnectionErrorDialog()
                    } else {
                        view.showErrorDialog(err.localizedMessage)
                    }
                })

            baseCompositeSubscription.add(disposable)
        }
    }

    fun openEditForumFragment(forum: Forum) {
        view.navigate(ActionToChatForumInfoSettings(forum))
    }

    /**
     * Needs both a cached user and a feed, or nothing happens. A user with a blank userName gets
     * an error dialog. Otherwise forum creation opens with the current category, which may be
     * null.
     */
    fun createForum() {
        val view = getViewAs<FeedForumsFragmentView>()
        if (view != null) {
            val user = SHUserManager.getInstance().getCachedUser()
            val feed = feed
            if (user != null && feed != null) {
                if (user.userName.isNullOrBlank()) {
                    view.showErrorDialog(view.getTextForCreateForumProfileFirst())
                } else {
                    view.navigate(ActionEntries.createFeedForum(feed, category))
                }
            }
        }
    }
}
