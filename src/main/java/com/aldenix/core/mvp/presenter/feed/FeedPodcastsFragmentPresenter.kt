/*
 * Presents a feed's podcasts, or its podcast categories, and keeps that screen in step with live
 * data and the user's actions. setup stores the feed, mode and library flag and chooses the
 * adapter; startPresenter opens the channel, category and collection monitors, feeds their events
 * into the shared proxies, and routes proxy and state events to the view. Counts, the empty-list
 * flag, palette and header images are recomputed from the cached feed and the proxy contents
 * whenever events arrive. The remaining methods turn user actions into navigation or into delete,
 * store, join and play operations with timeout and error dialogs.
 */
package com.aldenix.core.mvp.presenter.feed

import com.aldenix.core.R
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.helper.tagging.TextControllerDetector
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHConnectivityManager
import com.aldenix.core.managers.SHMediaManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.SHOperationManager
import com.aldenix.core.managers.SHPodcastCategoryManager
import com.aldenix.core.managers.SHPodcastManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.comparators.PodcastCategoryComparator
import com.aldenix.core.managers.utils.comparators.PodcastComparator
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.Message
import com.aldenix.core.model.Podcast
import com.aldenix.core.model.PodcastCategory
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.mvp.view.contract.FeedPodcastsFragmentView
import com.aldenix.core.service.AldenixMediaService
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.navigation.actions.ActionToAllPlays
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastDescription
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastTitle
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts
import com.aldenix.core.ui.navigation.actions.ActionToGallery
import com.aldenix.core.ui.navigation.actions.ActionToHashtagResults
import com.aldenix.core.ui.navigation.actions.ActionToPlayer
import com.aldenix.core.ui.navigation.actions.ActionToPodcastSettings
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaEdit
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import com.aldenix.core.ui.navigation.actions.utils.CropMode

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Monitors opened in startPresenter are kept across restarts until stopPresenter closes them. The
 * proxies come from the supplied ProxyStore rather than being created here, and every event
 * handler reaches the presenter through a WeakReference.
 */
class FeedPodcastsFragmentPresenter(view: FeedPodcastsFragmentView, private val proxyStore: ProxyStore) : PresenterBase(view as IBaseUiView) {

    /**
     * Latest known feed. It is replaced each time updateStreamBase receives a non-null feed, so
     * counts and join checks use the newest channel data.
     */
    var feed: Feed? = null

    /**
     * Copied from feed.id in setup. It keys the channel, podcasts and categories monitors, and
     * lets objectSelected skip user tags that point back to this feed.
     */
    private var feedId: String? = null

    /**
     * True when the cached user's uid equals the feed's adminId. It is computed in setup only and
     * passed to the adapter setup.
     */
    private var isAdmin = false

    var podcastCategory: PodcastCategory? = null

    /**
     * In library mode the palette and backgrounds are suppressed and the podcast list is narrowed
     * by updateFilters.
     */
    private var isLibraryMode = false

    /**
     * Last state seen from SHMediaManager. playPodcast compares its id to decide between resuming
     * and starting new playback.
     */
    private var lastMediaState: SHMediaManager.MediaControllerState? = null

    /**
     * Both proxies read through to proxyStore on each access, so the presenter never holds its own
     * copy.
     */
    val podcastCategoryProxy: CollectionMonitorProxy<String, PodcastCategory> get() = proxyStore.podcastCategoryProxy
    val podcastProxy: CollectionMonitorProxy<String, Podcast> get() = proxyStore.podcastProxy

    /**
     * Each reference is null until startPresenter opens it. A non-null value means the monitor is
     * still open and is reused on the next start.
     */
    private var monitor: MonitorStore.Reference<String, StreamBase, SHChannelManager.ChannelMonitor>? = null
    private var podcastsMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Podcast>, SHPodcastManager.PodcastsMonitor>? = null
    private var podcastCategoryMonitor: MonitorStore.Reference<String, PodcastCategory, SHPodcastCategoryManager.CategoryMonitor>? = null
    private var podcastCategoriesMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, PodcastCategory>, SHPodcastCategoryManager.CategoriesMonitor>? = null

    /**
     * Set from the monitor's state events after a 300 ms delay. The empty-list view is shown only
     * when this is true.
     */
    private var podcastsReady = false

    private var palette: StreamPalette? = null
    /**
     * Starts as the class's simple name rather than null, so the first comparison in
     * updateStreamBase differs even when the feed has no image, and the first header and chat
     * background are always pushed to the view.
     */
    private var headerImage: String? = FeedPodcastsFragmentPresenter::class.java.simpleName
    private var chatBackgroundImage: String? = FeedPodcastsFragmentPresenter::class.java.simpleName

    /**
     * One state object, passed unchanged to every palette and background call on the view.
     */
    private var paletteState = StreamPalette.State()

    /**
     * Chooses the data source in startPresenter: CATEGORY_LIST watches categories,
     * CATEGORY_PODCAST watches podcasts of podcastCategory, and any other mode watches all
     * podcasts of the feed.
     */
    private var mode: ActionToFeedPodcasts.Mode = ActionToFeedPodcasts.Mode.ALL_PODCAST

    /**
     * Must run before startPresenter, because startPresenter reads feedId, mode and
     * podcastCategory. The fields are assigned even without a view, but the filters, isAdmin and
     * the adapter are set up only when a view is attached.
     */
    fun setup(feed: Feed, mode: ActionToFeedPodcasts.Mode, podcastCategory: PodcastCategory?, isLibraryMode: Boolean) {
        this.feed = feed
        this.podcastCategory = podcastCategory
        this.isLibraryMode = isLibraryMode
        this.mode = mode
        feedId = feed.id

        val cachedUser = SHUserManager.getInstance().getCachedUser()

        val viewAs = getViewAs<FeedPodcastsFragmentView>()

        viewAs?.apply {
            // Both podcast proxies start with basicFilter, so only podcasts with an attached
            // message pass. In library mode updateFilters later narrows the main proxy only.
            proxyStore.podcastProxy.setFilter(basicFilter)
            proxyStore.shadowPodcastProxy.setFilter(basicFilter)

            isAdmin = cachedUser?.uid == feed.adminId

            updateStreamBase(feed)

            if (mode == ActionToFeedPodcasts.Mode.CATEGORY_LIST) {
                setupPodcastCategoryAdapter(isAdmin, isLibraryMode)
            } else {
                setupPodcastAdapter(isAdmin, isLibraryMode)
            }
        }
    }

    /**
     * Hides the join action in library mode, when the feed already has a subscription, or when the
     * cached user is missing or has no feedId, since a null user gives a null feedId here.
     * Otherwise it is shown.
     */
    private fun setActionButtons() {
        val viewAs = this.getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {

            val cachedUser = SHUserManager.getInstance().getCachedUser()

            if (isLibraryMode || feed?.subscription != null || cachedUser?.feedId.isNullOrEmpty()) {
                toggleJoin(false)
            } else {
                toggleJoin(true)
            }
        }
    }

    /**
     * Pushes the current palette to the view again, or null in library mode, without changing any
     * stored state.
     */
    fun reloadPalette() {
        val viewAs = this.getViewAs<FeedPodcastsFragmentView>()
        viewAs?. let {view ->
            if (isLibraryMode) {
                view.updatePalette(null, paletteState)
            } else {
                view.updatePalette(palette, paletteState)
            }
        }
    }

    internal fun updateCategory(category: PodcastCategory?) {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {
            podcastCategory = category
            updateCategory(category)
            updateCounts()
        }
    }

    /**
     * A null feed is ignored. Otherwise the feed is cached and shown, then each visual element is
     * pushed only when its value changed. For example, a repeated feed event with the same palette
     * and images triggers no palette or background calls. Counts and action buttons are refreshed
     * on every call.
     */
    internal fun updateStreamBase(feed: Feed?) {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {
            feed?.let { feed ->
                this@FeedPodcastsFragmentPresenter.feed = feed

                updateFeed(feed)

                // Library mode always clears the palette and chat background, and leaves the
                // header image untouched.
                if (isLibraryMode) {
                    updatePalette(null, paletteState)
                    setChatBackground(null, null, paletteState)
                } else {
                    if (palette != feed.palette) {
                        palette = feed.palette
                        updatePalette(palette, paletteState)
                    }
                    if (StreamPalette.hasHeaderBackground(palette)) {
                        if (headerImage != feed.linkOptimized.headerBackgroundImage) {
                            headerImage = feed.linkOptimized.headerBackgroundImage
                            setHeaderBackground(headerImage, palette, paletteState)
                        }
                    } else {
                        // headerImage is reset to null so that a later palette with a header
                        // background compares unequal and pushes the image again.
                        headerImage = null
                        setHeaderBackground(null, palette, paletteState)
                    }
                    if (StreamPalette.hasBackground(palette)) {
                        if (feed.linkOptimized.backgroundImage != chatBackgroundImage) {
                            chatBackgroundImage = feed.linkOptimized.backgroundImage
                            setChatBackground(chatBackgroundImage, palette, paletteState)
                        }
                    } else {
                        setChatBackground(null, palette, paletteState)
                        chatBackgroundImage = null
                    }
                }

                updateCounts()
                setActionButtons()
            }
        }
    }

    /**
     * listenCount adds playsCount over every record in the podcast proxy, counting a missing
     * message or value as 0. For example, plays of 5, none and 7 give 12. The sum is taken as Long
     * and then truncated to Int.
     */
    internal fun updateCounts() {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {

            val listenCount = podcastProxy.store.sumOf { (it.value?.attachedMessage?.playsCount ?: 0).toLong() }.toInt()

            val feed = this@FeedPodcastsFragmentPresenter.feed

            // ALL_PODCAST uses the feed's podcastCount. CATEGORY_LIST sums each category's count,
            // for example 4 and 2 give 6. Any other case, including ALL_PODCAST before a feed is
            // known, uses the number of podcasts currently held by the proxy.
            when {
                mode == ActionToFeedPodcasts.Mode.ALL_PODCAST && feed != null -> {
                    countsUpdated(feed.podcastCount, listenCount)
                }
                mode == ActionToFeedPodcasts.Mode.CATEGORY_LIST -> {
                    countsUpdated(podcastCategoryProxy.store.sumBy { it.value?.count ?: 0 }, listenCount)
                }
                else -> {
                    countsUpdated(podcastProxy.size, listenCount)
                }
            }
        }
    }

    /**
     * The list is reported empty only when a podcasts monitor is open, has reported READY, and
     * holds nothing. Without an open podcasts monitor the view is always told false, and the
     * category-list branch of startPresenter never opens one.
     */
    private fun updateEmptyList() {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {

            podcastsMonitor?.let {
                updateEmptyList(podcastsReady && !it.get().hasStored())
            } ?: run {
                updateEmptyList(false)
            }
        }
    }

    /**
     * Monitors are opened only when their reference is null and the id is not blank, so a restart
     * after stopPresenter opens fresh ones. Every subscription is added to
     * baseCompositeSubscription.
     */
    override fun startPresenter(baseUiView: IBaseUiView) {
        super.startPresenter(baseUiView)

        val feedId = feedId
        val categoryId = podcastCategory?.uid

        val wSelf = WeakReference(this)

        if (monitor == null && feedId.isNullOrBlank().not()) {
            monitor = SHChannelManager.watchForChannel(feedId!!, ChannelType.FEED, true)
        }

        if (podcastCategoryMonitor == null && categoryId.isNullOrBlank().not()) {
            podcastCategoryMonitor = SHPodcastCategoryManager.watchForCategory(categoryId!!, true)
        }

        monitor?.get()?.eventSourceUi?.subscribe(
                { event ->
                    wSelf.get()?.updateStreamBase(if (event.value !is Feed) wSelf.get()?.feed else event.value as Feed)
                },
                {
                })?.addTo(baseCompositeSubscription)

        podcastCategoryMonitor?.get()?.eventSourceUi?.subscribe(
                { event ->
                    wSelf.get()?.updateCategory(if (event.value != null) event.value else wSelf.get()?.podcastCategory)
                },
                {
                })?.addTo(baseCompositeSubscription)

        // Resetting readiness before the first updateEmptyList keeps the empty view hidden until
        // the new monitor reports READY.
        podcastsReady = false

        updateEmptyList()

        if (mode != ActionToFeedPodcasts.Mode.CATEGORY_LIST) {
            if (podcastsMonitor == null && feedId != null) {
                podcastsMonitor = when {
                    // The category-specific watch passes podcastCategory?.category, which is null
                    // when no category was set up.
                    mode == ActionToFeedPodcasts.Mode.CATEGORY_PODCAST -> SHPodcastManager.watchForPodcasts(feedId, podcastCategory?.category, true).setParkDelay(10000L)
                    else -> SHPodcastManager.watchForPodcasts(feedId, true).setParkDelay(10000L)
                }
            }

            // Only Podcast payloads are handled. Every such event refreshes the list and the
            // counts. INSERTED and MOVED events also call newMessageCome, flagged true when arg1
            // is the last index; for example, with 5 podcasts an arg1 of 4 gives true.
            podcastProxy.eventSourceUi.subscribe { e ->
                wSelf.get()?.let { presenter ->

                    presenter.getViewAs<FeedPodcastsFragmentView>()?.apply {

                        (e.payload as? Podcast)?.let { podcast ->

                            messagesUpdated()

                            if (e.type == CollectionMonitorProxy.Event.Type.INSERTED || e.type == CollectionMonitorProxy.Event.Type.MOVED) {
                                newMessageCome(podcast, e.arg1 == presenter.podcastProxy.size - 1)
                            }

                            presenter.updateCounts()
                        }
                    }
                }
            }.addTo(baseCompositeSubscription)

            // Runs before the proxies are loaded, so the filter is already in place when the
            // monitor's items arrive. force is true so the library filter is always installed on
            // start.
            updateFilters(true)

            podcastsMonitor?.let { monitor ->

                if (isLibraryMode) {
                    // In library mode the shadow proxy receives the same monitor as the main proxy
                    // and is filtered only by basicFilter. Each of its events recomputes the
                    // always-visible set with force false.
                    proxyStore.shadowPodcastProxy.preload(monitor.get())
                    proxyStore.shadowPodcastProxy.subscribe(monitor.get().eventSourceUi)
                    proxyStore.shadowPodcastProxy.eventSource.subscribe { updateFilters(false) }.addTo(baseCompositeSubscription)
                }

                // The proxy is preloaded from the monitor's current content and then subscribed to
                // its UI event stream.
                podcastProxy.preload(monitor.get())
                podcastProxy.subscribe(monitor.get().eventSourceUi)

                // State events are delayed 300 ms and then observed on the main thread before
                // readiness is updated.
                monitor.get().stateEventSource
                        .delay(300L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { state ->
                            wSelf.get()?.podcastsReady = state == Monitor.StateEvent.READY
                            wSelf.get()?.updateEmptyList()
                        }.addTo(baseCompositeSubscription)

                // Any collection event re-evaluates the empty state, since hasStored may have
                // changed.
                monitor.get().eventSourceUi.subscribe {
                    wSelf.get()?.updateEmptyList()
                }.addTo(baseCompositeSubscription)
            }
        } else {
            if (podcastCategoriesMonitor == null && feedId != null) {
                podcastCategoriesMonitor = SHPodcastCategoryManager.watchForCategories(feedId, true).setParkDelay(10000L)
            }

            // Mirrors the podcast handler for categories: refresh, announce INSERTED or MOVED
            // items with a last-position flag, then recount.
            podcastCategoryProxy.eventSourceUi.subscribe { e ->
                wSelf.get()?.let { presenter ->
                    presenter.getViewAs<FeedPodcastsFragmentView>()?.let { viewAs ->
                        (e.payload as? PodcastCategory)?.let { category ->
                            viewAs.categoriesUpdated()

                            if (e.type == CollectionMonitorProxy.Event.Type.INSERTED || e.type == CollectionMonitorProxy.Event.Type.MOVED) {
                                viewAs.newCategoryCome(category, e.arg1 == presenter.podcastCategoryProxy.size - 1)
                            }

                            presenter.updateCounts()
                        }
                    }
                }
            }.addTo(baseCompositeSubscription)

            podcastCategoriesMonitor?.let { monitor ->

                podcastCategoryProxy.preload(monitor.get())
                podcastCategoryProxy.subscribe(monitor.get().eventSourceUi)

                // Category readiness is written to the same podcastsReady flag. updateEmptyList
                // still reports false here because it checks podcastsMonitor, which this branch
                // does not open.
                monitor.get().stateEventSource
                        .delay(300L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { state ->
                            wSelf.get()?.podcastsReady = state == Monitor.StateEvent.READY
                            wSelf.get()?.updateEmptyList()
                        }.addTo(baseCompositeSubscription)

                monitor.get().eventSourceUi.subscribe {
                    wSelf.get()?.updateEmptyList()
                }.addTo(baseCompositeSubscription)
            }
        }

        getViewAs<FeedPodcastsFragmentView>()?.restoreScroll()

        SHMediaManager.getInstance().getMediaState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    lastMediaState = state
                }.addTo(baseCompositeSubscription)

        // Called on every start for the current feed id.
        feed?.id?.let { id ->
            SHPodcastManager.getInstance().updateLibraryOpenTime(id)
        }
    }

    /**
     * librarySet holds the keys shown in library mode even when not stored. tempSet is scratch
     * space reused on each recomputation to detect changes.
     */
    private val librarySet = HashSet<String>()
    private val tempSet = HashSet<String>()

    /**
     * Library mode collects the first three keys in the shadow store's iteration order. The filter
     * is replaced only when forced or when that set changed. For example, keys a, b, c, d give {a,
     * b, c}, so podcast d is shown only if its message isStored. Outside library mode basicFilter
     * is restored only when another filter is active.
     */
    private fun updateFilters(force: Boolean) {
        if (isLibraryMode) {
            val sourceSet = proxyStore.shadowPodcastProxy.store

            tempSet.clear()

            // The first three podcasts stay visible in library mode even when not stored
            for (record in sourceSet) {
                tempSet.add(record.key)
                if (tempSet.size >= 3) {
                    break
                }
            }

            if (force || librarySet != tempSet) {

                librarySet.clear()
                librarySet.addAll(tempSet)

                podcastProxy.setFilter(object : CollectionMonitorProxy.Filter<Podcast> {
                    override fun test(value: Podcast): Boolean {
                        // Passes a podcast that has an attached message and is either stored or
                        // has an id found in librarySet.
                        return basicFilter.test(value) && (value.attachedMessage?.isStored == true || librarySet.contains(value.id))
                    }
                })
            }
        } else if (podcastProxy.filter != basicFilter) {
            podcastProxy.setFilter(basicFilter)
        }
    }

    /**
     * Accepts only podcasts with an attached message; setup installs it on both podcast proxies.
     */
    private val basicFilter = object : CollectionMonitorProxy.Filter<Podcast> {
        override fun test(value: Podcast): Boolean {
            return value.attachedMessage != null
        }
    }

    /**
     * Closes and clears the channel, podcasts and categories monitor references, so the next
     * startPresenter opens new ones.
     */
    override fun stopPresenter() {
        super.stopPresenter()
        monitor?.let {
            it.close()
            monitor = null
        }
        podcastsMonitor?.let {
            it.close()
            podcastsMonitor = null
        }
        podcastCategoriesMonitor?.let {
            it.close()
            podcastCategoriesMonitor = null
        }
    }

    fun openFeed() {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {
            feed?.let {
                // Returns to an existing feed screen when popBackTo reports success, and otherwise
                // navigates to the chat with JUST_OPEN.
                if (!popBackTo(R.id.feedFragment)) {
                    navigate(ActionGoChat(it, ActionGoChat.Type.JUST_OPEN))
                }
            }
        }
    }

    fun openPodcastSettingFragment() {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {
            feed?.let {
                navigate(ActionToPodcastSettings(it))
            }
        }
    }

    fun openAllPlaysFragment(podcast: Podcast?) {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {
            feed?.let {
                // The message may be null when the podcast has none; it is passed through as is.
                navigate(ActionToAllPlays(it, podcast?.attachedMessage))
            }
        }
    }

    /**
     * Checks the network before starting. A podcast without a message does nothing. A delete that
     * runs longer than Configs.OPERATION_TIMEOUT seconds shows the connection dialog, any other
     * error shows the global dialog, and success needs no handling here.
     */
    fun deletePodcast(podcast: Podcast) {
        if (!SHConnectivityManager.isNetworkAvailable) {
            view.showInternetConnectionErrorDialog()
            return
        }
        podcast.attachedMessage?.let {
            SHMessageManager.getInstance().deleteMessage(it)
                    .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.operationHelper.getComposeCompletable())
                    .subscribe(Action {}, Consumer {
                        if (it is TimeoutException) {
                            view.showInternetConnectionErrorDialog()
                        } else {
                            view.showGlobalErrorDialog()
                        }
                    }).addTo(baseCompositeSubscription)
        }
    }

    fun editPodcastTitle(podcast: Podcast) {
        getViewAs<FeedPodcastsFragmentView>()?.let { view ->
            podcast.attachedMessage?.let { message ->
                view.navigate(ActionToEditPodcastTitle(CreateEditFlow.EDIT, message))
            }
        }
    }

    fun editPodcastDescription(podcast: Podcast) {
        getViewAs<FeedPodcastsFragmentView>()?.let { view ->
            podcast.attachedMessage?.let { message ->
                view.navigate(ActionToEditPodcastDescription(CreateEditFlow.EDIT, message))
            }
        }
    }

    /**
     * Opens image selection without cropping, carrying the message as a media-edit extra.
     */
    fun editPodcastPhoto(podcast: Podcast) {
        podcast.attachedMessage?.let { message ->
            getViewAs<FeedPodcastsFragmentView>()?.let { view ->

                view.navigate(ActionToSelectImage(view.getPhotoEditRequest(), CropMode.NO_CROP)
                        .extraArgs(ActionExtraMediaEdit.make(message)))
            }
        }
    }

    /**
     * Builds a one-item gallery for the current feed, with the given message selected and
     * mediaData as its only entry, which may be null. It clears the Gallery cache before
     * navigating to edit mode.
     */
    fun editMessagePhoto(message: Message, mediaData: MediaUtils.MediaData?) {
        val viewAs = getViewAs<FeedPodcastsFragmentView>()
        viewAs?.apply {
            feed?.let {

                val gallery = Gallery()
                gallery.streamBase = it
                gallery.messageId = null
                gallery.selectedId = message.id
                gallery.medias = arrayListOf(mediaData)

                Gallery.clearCache()

                viewAs.navigate(ActionToGallery(gallery, ActionToGallery.Type.EDIT_PHOTO)
                        .extraArgs(ActionExtraMediaEdit.make(message)))
            }
        }
    }

    /**
     * Same guards and error handling as deletePodcast, except that the subscription is registered
     * with SHMessageManager's addDisposable rather than with baseCompositeSubscription.
     */
    fun removePodcastPhoto(podcast: Podcast) {
        if (!SHConnectivityManager.isNetworkAvailable) {
            view.showInternetConnectionErrorDialog()
            return
        }
        podcast.attachedMessage?.let {
            val disposable = SHMessageManager.getInstance().removePodcastPhoto(it)
                    .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.operationHelper.getComposeCompletable())
                    .subscribe(Action {}, Consumer {
                        if (it is TimeoutException) {
                            view.showInternetConnectionErrorDialog()
                        } else {
                            view.showGlobalErrorDialog()
                        }
                    })
            SHMessageManager.getInstance().addDisposable(disposable)
        }
    }

    /**
     * Dispatches on the tapped object's type. Links, phone numbers and emails go straight to the
     * view, hashtags go to search results, and user tags resolve to a remote channel. Podcasts
     * without a message ignore the tap.
     */
    fun objectSelected(payload: Podcast, textObject: TextControllerDetector.TextObject) {
        payload.attachedMessage?.let { message ->
            val viewAs = getViewAs<FeedPodcastsFragmentView>()
            viewAs?.apply {
                if (textObject.type == TextControllerDetector.ObjectType.LINK || textObject.type == TextControllerDetector.ObjectType.LINK_PRIMARY) {
                    viewAs.openLinkHtmlPage(textObject.value)
                } else if (textObject.type == TextControllerDetector.ObjectType.HASH_TAG) {
                    // Removes every '#', for example "#news" becomes "news".
                    val tag = textObject.value.replace("#", "")
                    navigate(ActionToHashtagResults(tag))
                } else if (textObject.type == TextControllerDetector.ObjectType.USER_TAG) {
                    val fullTag = message.getUserTag(textObject.value) ?: return

                    // A tag such as "feed/abc" splits into ["feed", "abc"] and yields id "abc"
                    // with type FEED. Tags with another prefix or fewer than two parts do nothing.
                    val split = fullTag.split("/").toTypedArray()
                    if (split.size < 2) {
                        return
                    }

                    var id: String? = null
                    var type: ChannelType? = null

                    when (split[0]) {
                        "feed" -> {
                            id = split[1]
                            type = ChannelType.FEED
                        }
                    }

                    if (id != null && type != null) {
                        // A tag pointing at the feed already shown does nothing.
                        if (id == feedId) {
                            return
                        }

                        // The lookup is a Maybe. A found channel opens its chat, completion
                        // without a channel shows the "feed no longer available" text from the
                        // view, and errors show the connection or global dialog.
                        SHChannelManager.getInstance().getRemoteChannel(id, type)
                                .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(viewAs.operationHelper.getComposeMaybe())
                                .doOnComplete { view.showErrorDialog(viewAs.textSorryThisFeedNo()) }
                                .subscribe(Consumer {
                                    view.navigate(ActionGoChat(it, ActionGoChat.Type.FROM_CHAT))
                                }, Consumer {
                                    if (it is TimeoutException) {
                                        view.showInternetConnectionErrorDialog()
                                    } else {
                                        view.showGlobalErrorDialog()
                                    }
                                }).addTo(baseCompositeSubscription)

                    }
                } else if (textObject.type == TextControllerDetector.ObjectType.PHONE_NUMBER) {
                    viewAs.openPhoneIntent(textObject.value)
                } else if (textObject.type == TextControllerDetector.ObjectType.EMAIL_ADDRESS) {
                    viewAs.openEmailIntent(textObject.value)
                }
            }
        }
    }

    /**
     * Requires the network and then requests storage of the message data. Success and error are
     * both ignored, and the subscription is not added to baseCompositeSubscription.
     */
    fun savePodcast(podcast: Podcast) {
        if (!SHConnectivityManager.isNetworkAvailable) {
            view.showInternetConnectionErrorDialog()
            return
        }
        podcast.attachedMessage?.let {
            SHMessageManager.getInstance()
                    .storeMessageData(it)
                    .subscribe({}, {})
        }
    }

    fun checkLibraryMode(): Boolean {
        return isLibraryMode
    }

    /**
     * Unlike savePodcast, this has no network check; its results are ignored as well.
     */
    fun clearStore(podcast: Podcast) {
        podcast.attachedMessage?.let {
            SHMessageManager.getInstance()
                    .clearMessageData(it)
                    .subscribe({}, {})
        }
    }

    /**
     * The media id is derived from the message. If the last state refers to the same id, playback
     * resumes only when paused and the player opens at once. Otherwise playback starts from that
     * id, and the player opens after a 100 ms timer on the main thread.
     */
    fun playPodcast(message: Message) {
        val id = AldenixMediaService.messageToMediaId(message)

        if (lastMediaState != null && lastMediaState!!.id == id) {
            if (!lastMediaState!!.isPlaying) {
                SHMediaManager.getInstance().mediaController?.transportControls?.play()
            }
            view.navigate(ActionToPlayer())
        } else {
            SHMediaManager.getInstance().mediaController?.transportControls?.playFromMediaId(id, null)
            Single.timer(100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe {
                        view.navigate(ActionToPlayer())
                    }.addTo(baseCompositeSubscription)
        }
    }

    /**
     * Returns silently when the feed is already subscribed or the user has no feedId, and shows
     * dialogs when the network or the cached user is missing. After a successful join,
     * updateStreamBase re-runs with the same feed object to refresh counts and buttons.
     */
    fun joinFeed() {
        getViewAs<FeedPodcastsFragmentView>()?.let { view ->
            feed?.let { feed ->
                if (feed.subscription != null) {
                    return
                }

                if (!SHConnectivityManager.isNetworkAvailable) {
                    view.showInternetConnectionErrorDialog()
                    return
                }

                val user = SHUserManager.getInstance().getCachedUser()
                if (user == null) {
                    view.showGlobalErrorDialog()
                    return
                }

                if (user.feedId.isNullOrEmpty()) {
                    return
                }

                SHOperationManager.getInstance().joinChannel(feed)
                        .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.operationHelper.getComposeCompletable())
                        .subscribe(Action {
                            updateStreamBase(feed)
                        }, Consumer {
                            if (it is TimeoutException) {
                                this.view.showInternetConnectionErrorDialog()
                            } else {
                                this.view.showGlobalErrorDialog()
                            }
                        }).addTo(baseCompositeSubscription)
            }
        }
    }

    /**
     * Holds the three sorted proxies passed into the presenter's constructor. The main and shadow
     * podcast proxies share one descending PodcastComparator, and categories use a name-based
     * descending comparator.
     */
    class ProxyStore {
        private val podCatDesc = PodcastCategoryComparator(PodcastCategoryComparator.Mode.NAME, PodcastCategoryComparator.Type.DESC)
        private val podDesc = PodcastComparator(PodcastComparator.Type.DESC)

        val podcastCategoryProxy = CollectionMonitorProxy<String, PodcastCategory>(podCatDesc, null)
        val podcastProxy = CollectionMonitorProxy<String, Podcast>(podDesc, null)
        /**
         * Receives the same monitor events as podcastProxy in library mode, so the first three
         * podcasts can be found regardless of the library filter.
         */
        val shadowPodcastProxy = CollectionMonitorProxy<String, Podcast>(podDesc, null)
    }


}
