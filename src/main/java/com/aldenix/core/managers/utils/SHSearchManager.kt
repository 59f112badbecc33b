/*
 * Builds searchable pick-lists: each Provider drives a RecyclerView adapter from one data source,
 * narrows it with typed text, and publishes the item the user taps through an Observable. Local
 * providers mirror a monitor from MonitorStore into a CollectionMonitorProxy and filter it in
 * memory, while AlgoliaProvider subclasses send paged Algolia queries and merge the JSON hits into
 * their adapters. Every provider reports IDLE, LOADING or PAGING through a BehaviorSubject; start
 * makes its data flow and stop releases it. ProviderStack holds levels of provider tabs, starts
 * and stops them together and routes search text to the top level, and getTaggingProvider picks a
 * provider from the prefix of a tagging query.
 */
package com.aldenix.core.managers.utils

import androidx.recyclerview.widget.RecyclerView
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.algolia.search.saas.RequestOptions
import com.aldenix.core.Manager.AlgoliaManager
import com.aldenix.core.adapter.CategoriesAdapter
import com.aldenix.core.adapter.ChatListAdapter
import com.aldenix.core.adapter.ExploreFeedsAdapter
import com.aldenix.core.adapter.ExploreForumsAdapter
import com.aldenix.core.adapter.HashtagAdapter
import com.aldenix.core.adapter.users.UsersGroupAdapter
import com.aldenix.core.helper.tagging.TaggingSelector
import com.aldenix.core.managers.SHCategoryManager
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHSubscriptionManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.comparators.CategoryComparator
import com.aldenix.core.managers.utils.comparators.StreamComparator
import com.aldenix.core.managers.utils.comparators.UsersComparator
import com.aldenix.core.managers.utils.preprocessors.UserRenamePreprocessor
import com.aldenix.core.model.Category
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.MergedMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Keeps no fields of its own, so all state lives in the provider and stack instances it declares
 * or creates.
 */
object SHSearchManager {
    @JvmStatic
    fun getTaggingProvider(streamBase: StreamBase, request: TaggingSelector.Request): Provider? {
        // Streams with no channel type get no provider, whatever the prefix.
        val channelType = ChannelUtils.channelType(streamBase) ?: return null
        // The user type decides which list is offered; when it is missing, the channel type stands
        // in.
        val channelUserType = ChannelUtils.channelUserType(streamBase) ?: channelType
        val text = request.query
        if (text.startsWith("@")) {
            // Dialog group channels offer no member tagging.
            if (channelType == ChannelType.GROUP && streamBase is Channel && streamBase.isDialog) {
                return null
            }
            return when (channelUserType) {
                ChannelType.FEED -> {
                    // Feed-typed streams suggest top feeds instead of members, with 10 hits per
                    // page.
                    FeedProvider("Feed Tags", FeedProvider.Mode.Top, 10)
                }
                else -> {
                    var preprocessor: UserRenamePreprocessor? = null
                    // Only forums linked to a feed get a preprocessor; other streams list their
                    // members unchanged.
                    if (streamBase is Forum) {
                        val attachedForum = streamBase
                        if (!attachedForum.feedId.isNullOrBlank()) {
                            // If the linked feed cannot be found, this query gets no provider at
                            // all, rather than members without the rename.
                            val feed = attachedForum.getAttachedFeed() ?: return null
                            preprocessor = UserRenamePreprocessor()
                                .also {
                                    // The feed's admin is renamed to the feed itself, so that
                                    // member shows the feed's name, group image and thumbnail.
                                    it.rename(feed.adminId, UserRenamePreprocessor.Rename(feed.name, feed.getLinkOptimized().groupImage, feed.thumb64))
                                }
                        }
                    }
                    // The user type is passed as is and may be null; MembersProvider then uses the
                    // channel type for sorting, filtering and display.
                    MembersProvider(
                        "Members",
                        streamBase.id,
                        ChannelUtils.channelType(streamBase) ?: ChannelType.GROUP,
                        ChannelUtils.channelUserType(streamBase),
                        preprocessor)
                }
            }
        } else if (request.query.startsWith("#")) {
            return HashTagProvider("Hash Tags", 10)
        }
        // Queries without a tag prefix, including empty ones, get no provider.
        return null
    }

    /**
     * Emits each category the user taps; every selector interface below exposes its picks the same
     * way, as an Observable.
     */
    interface CategorySelector {
        fun getCategorySelection(): Observable<Category>
    }

    interface ChannelSelector {
        fun getChannelSelection(): Observable<Channel>
    }

    interface ForumSelector {
        val forumSelection: Observable<Forum>
    }

    /**
     * Flavor tells the caller which kind of feed list is shown; FeedProvider derives it from its
     * Mode.
     */
    interface FeedSelector {
        val flavor: Flavor
        val feedSelection: Observable<Feed>

        enum class Flavor {
            FEED,
            COMMUNITY,
            PODCAST
        }
    }

    /**
     * getChannelType reports the channel type under which user names and sort order are read.
     */
    interface UserSelector {
        fun getChannelType(): ChannelType
        val userSelector: Observable<User>
    }

    interface SubscriptionSelector {
        val subscriptionSelector: Observable<Subscription>
    }

    /**
     * Each hashtag is emitted as its name paired with its count from the index.
     */
    interface HashTagSelector {
        val hashTagSelection: Observable<Pair<String, Int>>
    }

    /**
     * Base of every list provider. Subclasses own an adapter and a data source; callers start the
     * provider, feed text through search, watch getLoading for progress and stop it to release
     * resources. search forwards text only when it differs from the last text, unless forceSearch
     * says otherwise, and always asks for page 0.
     */
    abstract class Provider(@Suppress("MemberVisibilityCanBePrivate") var name: String?) {
        /**
         * PAGING is reported while a page after the first is loading; LOADING covers page 0 and a
         * monitor that is not yet ready.
         */
        enum class LoadingState {
            IDLE,
            LOADING,
            PAGING,
        }

        /**
         * A BehaviorSubject starts at IDLE and replays the latest state, so a subscriber that
         * arrives late still sees whether a load is running.
         */
        private val loadingSubject: BehaviorSubject<LoadingState> = BehaviorSubject.createDefault(LoadingState.IDLE)

        /**
         * Last text passed to search. It is null until the first search and after search(null);
         * ProviderStack reads it to tell which tabs have been searched.
         */
        protected var lastText: String? = null
        /**
         * When true, search runs even if the text did not change; AlgoliaProvider uses this to
         * repeat a query until results have arrived.
         */
        protected open fun forceSearch(): Boolean {
            return false
        }

        /**
         * Suggested input delay in milliseconds: 0 here and 500 for AlgoliaProvider. Nothing in
         * this class applies it.
         */
        open val debounceMs: Long = 0
        val text: String?
            get() = lastText

        abstract fun start()
        abstract fun stop()
        abstract fun getAdapter(): RecyclerView.Adapter<*>
        abstract fun getCount(): Int
        /**
         * Fetches the next page; the base does nothing, so only AlgoliaProvider subclasses page.
         */
        protected open fun paging() {}
        fun getLoading(): Observable<LoadingState> {
            return loadingSubject
        }

        protected fun updateLoading(state: LoadingState) {
            loadingSubject.onNext(state)
        }

        fun search(text: String?) {
            // Example: search("ab") followed by search("ab") runs once unless forceSearch returns
            // true; search(null) after search("ab") records null and runs page 0 with null.
            if (forceSearch() || text != lastText) {
                lastText = text
                searchInternal(text, 0)
            }
        }

        /**
         * Receives the text and the page to load; the page is 0 when called from search.
         */
        protected abstract fun searchInternal(text: String?, page: Int)
    }

    /**
     * Lists the user's group channels from a live monitor, sorted by StreamComparator in DESC
     * order and filtered by name in memory. Taps on streams that are not Channel instances are
     * dropped.
     */
    class GroupProvider(name: String?) : Provider(name), ChannelSelector, ChatListAdapter.ChatListItemListener {
        override fun onSelected(stream: StreamBase?) {
            (stream as? Channel)?.let {
                subject.onNext(it)
            }
        }

        /**
         * Non-null only between start and stop; stop uses it to know whether the proxy and adapter
         * need releasing.
         */
        private var monitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, MergedMonitor<String, StreamBase>>? = null
        private var disposable: Disposable? = null

        /**
         * Sorted, filtered view of the monitor's records that the adapter reads; getCount returns
         * its size, so the count reflects the filter.
         */
        private val proxy = CollectionMonitorProxy<String, StreamBase>(
            StreamComparator(StreamComparator.Type.DESC))
        private val subject: PublishSubject<Channel> = PublishSubject.create()

        override fun getChannelSelection(): Observable<Channel> {
            return subject
        }

        override fun getAdapter(): RecyclerView.Adapter<*> {
            return chatListAdapter
        }

        override fun getCount(): Int {
            return proxy.size
        }

        override fun start() {
            // Calling stop first lets start run again without leaving the previous monitor
            // reference or subscription open.
            stop()

            val monitor = getMonitor()
            // The subscription holds only a weak reference, so state events that arrive after the
            // provider is gone are ignored.
            val reference = WeakReference(this)
            disposable?.dispose()
            updateLoading(LoadingState.LOADING)
            disposable = monitor.get().stateEventSource
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // READY maps to IDLE; every other state event maps to LOADING.
                    reference.get()?.let { p -> p.updateLoading(if (it == Monitor.StateEvent.READY) LoadingState.IDLE else LoadingState.LOADING) }
                }

            // Records flow from the monitor into the proxy, which sorts and filters them, and then
            // into the adapter, so the proxy is fed before the adapter starts reading it.
            proxy.subscribe(monitor.get().eventSourceUi)
            chatListAdapter.startProxy()
            this.monitor = monitor
        }

        override fun stop() {
            disposable?.dispose()
            disposable = null
            updateLoading(LoadingState.IDLE)

            // Release runs only if start obtained a monitor, so stop on a provider that was never
            // started only resets the loading state.
            monitor?.let {
                it.close()
                proxy.release()
                chatListAdapter.stopProxy()
            }
            monitor = null
        }

        /**
         * Created on first use, with the SIMPLE appearance fixed here; this object is also the
         * adapter's selection listener.
         */
        private val chatListAdapter by lazy {
            ChatListAdapter(proxy, false, this).also {
                it.setAppearance(ChatListAdapter.Appearance.SIMPLE)
            }
        }

        /**
         * Asks the channel manager for group channels; each start gets a fresh reference, which
         * stop closes.
         */
        private fun getMonitor(): MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, MergedMonitor<String, StreamBase>> {
            return SHChannelManager.getInstance().watchForUserChannels(ChannelType.GROUP, true)
        }

        /**
         * Filtering happens entirely in the proxy. Null removes the filter, and any other text
         * keeps streams whose name contains it, ignoring case. For example, "Tea" keeps "Team
         * chat" but drops a stream with a null name. Empty text is not treated like null, so it
         * hides only streams without a name.
         */
        override fun searchInternal(text: String?, page: Int) {
            if (text == null) {
                proxy.setFilter(null)
            }
            else {
                val needle = text.lowercase(Locale.ROOT)
                proxy.setFilter(object : CollectionMonitorProxy.Filter<StreamBase> {
                    override fun test(value: StreamBase): Boolean {
                        return value.name?.lowercase(Locale.ROOT)?.contains(needle) ?: false
                    }
                })
            }
        }
    }

    /**
     * Lists the subscribers of one channel as users, sorted in ascending order by UsersComparator
     * and filtered by name in memory. The optional preprocessor is handed to the proxy;
     * getTaggingProvider uses it to rename a feed admin.
     */
    class MembersProvider(
        name: String?,
        private val channelId: String,
        private val channelType: ChannelType,
        private val userChannelType: ChannelType?,
        preprocessor: CollectionMonitorProxy.Preprocessor<String, User>?
    ) : Provider(name), UserSelector, SubscriptionSelector, UsersGroupAdapter.OnUserSelectedListener{
        /**
         * Short form with no separate user type and no preprocessor; the channel type then serves
         * for both.
         */
        constructor(name: String?, channelId: String, channelType: ChannelType) : this(name, channelId, channelType, null, null)

        private var monitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SHSubscriptionManager.SubscriptionMonitor>? = null
        private var disposable: Disposable? = null

        /**
         * Lazy, so the comparator and proxy are built only when the list is first used.
         */
        private val proxy by lazy {
             CollectionMonitorProxy<String, User>(
                UsersComparator(UsersComparator.Type.ASC, userChannelType ?: channelType, false),
                 preprocessor
            )
        }
        /**
         * Both userSelector and subscriptionSelector read from this one subject.
         */
        private val userSubject: PublishSubject<User> = PublishSubject.create()

        override fun getAdapter(): RecyclerView.Adapter<*> {
            return usersAdapter
        }

        override fun getCount(): Int {
            return proxy.size
        }

        override fun start() {
            stop()

            // The subscription manager may return no monitor. In that case nothing is subscribed,
            // loading stays IDLE as stop left it, and monitor stays null.
            val monitor = getMonitor()
            if (monitor != null) {
                val reference = WeakReference(this)
                disposable?.dispose()
                updateLoading(LoadingState.LOADING)
                disposable = monitor.get().stateEventSource
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        reference.get()?.let { p -> p.updateLoading(if (it == Monitor.StateEvent.READY) LoadingState.IDLE else LoadingState.LOADING) }
                    }

                // Subscription records are turned into user records for the adapter
                proxy.subscribe(monitor.get().eventSourceUi.map { event ->
                    Monitor.Event(event.type, event.value?.let { CollectionMonitor.Record(event.value!!.key, event.value?.value?.let { subscription -> UserUtils.subscriptionToUser(subscription) }) })
                })
                proxy.eventSource

                usersAdapter.startProxy()
            }

            // Stored even when null, so stop skips the release when no monitor was obtained.
            this.monitor = monitor
        }

        /**
         * Watches subscriptions by channel id and channel type; the user type plays no part here.
         */
        private fun getMonitor(): MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SHSubscriptionManager.SubscriptionMonitor>? {
            return SHSubscriptionManager.watchForChannelSubscriptions(channelId, channelType)
        }

        override fun stop() {
            disposable?.dispose()
            disposable = null
            updateLoading(LoadingState.IDLE)

            monitor?.let {
                it.close()
                proxy.release()
                usersAdapter.stopProxy()
            }
            monitor = null
        }

        private val usersAdapter by lazy {
            UsersGroupAdapter(proxy, userChannelType ?: channelType).also {
                it.setUserSelectedListener(this)
            }
        }

        override fun searchInternal(text: String?, page: Int) {


            // Null and empty text both clear the filter. Other text is matched, ignoring case,
            // against the name UserUtils gives for the user's channel data under the user type, or
            // under the channel type when the user type is missing. For example, "an" keeps a user
            // named "Ana".
            if (text.isNullOrEmpty()) {
                proxy.setFilter(null)
            }
            else {
                val needle = text.lowercase(Locale.ROOT)
                val compareType = userChannelType ?: channelType
                proxy.setFilter(object : CollectionMonitorProxy.Filter<User> {
                    override fun test(value: User): Boolean {
                        return UserUtils.getUserChannelData(value, compareType).name.lowercase(
                            Locale.ROOT).contains(needle)
                    }
                })
            }
        }

        /**
         * The user type wins when present, matching the comparator, the adapter and the filter.
         */
        override fun getChannelType(): ChannelType {
            return  userChannelType ?: channelType
        }

        override val userSelector: Observable<User>
            get() = userSubject

        /**
         * Each selected user must carry its Subscription in attachment; the cast throws for any
         * other attachment, including null.
         */
        override val subscriptionSelector: Observable<Subscription>
            get() = userSubject.map { it.attachment as Subscription }

        /**
         * No remove icon is shown for any user in this picker.
         */
        override fun showDisplayRemoveIcon(user: User?): Boolean {
            return false
        }

        /**
         * A null user from the adapter is ignored.
         */
        override fun onUserSelected(user: User?) {
            user?.let { userSubject.onNext(it) }
        }
    }

    /**
     * Shows every category from a monitor supplied by a subclass. It follows the same start and
     * stop cycle as the channel and member providers, and it emits tapped categories through
     * categorySubject.
     */
    abstract class BaseCategoryProvider(name: String?) : Provider(name),
        CategorySelector,
        CategoriesAdapter.CategoryListener {

        private var disposable: Disposable? = null
        private var monitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, SHCategoryManager.CategoryMonitor>? = null

        /**
         * Sorted by NAME in ASC order; the adapter reads this proxy.
         */
        private val categoryProxy = CollectionMonitorProxy<String, Category>(CategoryComparator(CategoryComparator.Mode.NAME, CategoryComparator.Type.ASC))
        private val categorySubject: PublishSubject<Category> = PublishSubject.create()

        override fun getCategorySelection(): Observable<Category> {
            return categorySubject
        }

        override fun getAdapter(): RecyclerView.Adapter<*> {
            return categoryAdapter
        }

        override fun getCount(): Int {
            return categoryProxy.size
        }

        override fun start() {
            stop()

            val monitor = getMonitor()
            val reference = WeakReference(this)
            disposable?.dispose()
            updateLoading(LoadingState.LOADING)
            disposable = monitor.get().stateEventSource
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    reference.get()?.let { p -> p.updateLoading(if (it == Monitor.StateEvent.READY) LoadingState.IDLE else LoadingState.LOADING) }
                }

            categoryProxy.subscribe(monitor.get().eventSourceUi)
            categoryAdapter.startProxy()
            this.monitor = monitor
        }

        override fun stop() {
            disposable?.dispose()
            disposable = null
            updateLoading(LoadingState.IDLE)

            monitor?.let {
                it.close()
                categoryProxy.release()
                categoryAdapter.stopProxy()
            }
            monitor = null
        }

        /**
         * Search text has no effect, so the list shows every category the monitor holds.
         */
        override fun searchInternal(text: String?, page: Int) {
        }

        private val categoryAdapter by lazy {
            CategoriesAdapter(categoryProxy, this).also {
                it.setAppearance(CategoriesAdapter.Appearance.MARGIN_NONE)
            }
        }

        override fun onCategoryClick(category: Category?) {
            category?.let { categorySubject.onNext(category) }
        }

        /**
         * start calls this each time, and stop closes the reference it returned.
         */
        protected abstract fun getMonitor(): MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, SHCategoryManager.CategoryMonitor>
    }

    /**
     * Categories come from SHCategoryManager.watchForCategories for the given feedId; the short
     * constructor leaves feedId null.
     */
    class CategoryProvider(name: String?, val feedId: String?) : BaseCategoryProvider(name) {
        constructor(name: String?) : this(name, null)

        override fun getMonitor() = SHCategoryManager.watchForCategories(feedId)
    }

    /**
     * Searches one of five Algolia feed indexes, chosen by mode, and renders the hits in
     * ExploreFeedsAdapter. Reaching the last feed asks the base class for the next page, and taps
     * go out through feedSelection.
     */
    class FeedProvider(name: String?, val mode: Mode, private val pageSize: Int) : AlgoliaProvider(name), FeedSelector, ExploreFeedsAdapter.FeedItemListener {
        enum class Mode {
            Top,
            Latest,
            TopCommunity,
            LatestCommunity,
            Podcasts,
        }

        /**
         * Short form uses 20 hits per page; getTaggingProvider uses 10.
         */
        constructor(name: String?, mode: Mode) : this(name, mode, 20)

        override fun onFeedClick(feed: Feed?) {
            feed?.let { feedSubject.onNext(it) }
        }

        override fun onLastFeed() {
            paging()
        }

        /**
         * Top and Latest map to FEED, the two community modes to COMMUNITY, and Podcasts to
         * PODCAST.
         */
        override val flavor: FeedSelector.Flavor
            get() = when (mode) {
                Mode.Top -> FeedSelector.Flavor.FEED
                Mode.Latest -> FeedSelector.Flavor.FEED
                Mode.TopCommunity -> FeedSelector.Flavor.COMMUNITY
                Mode.LatestCommunity -> FeedSelector.Flavor.COMMUNITY
                Mode.Podcasts -> FeedSelector.Flavor.PODCAST
            }

        override fun getIndex(): Index {
            return AlgoliaManager.getInstance().let {
                when (mode) {
                    Mode.Top -> it.feedTopIndex
                    Mode.TopCommunity -> it.feedCommunityTopIndex
                    Mode.LatestCommunity -> it.feedCommunityLatestIndex
                    Mode.Latest -> it.feedLatestIndex
                    Mode.Podcasts -> it.feedPodcastIndex
                }
            }
        }

        /**
         * Counts the feeds the adapter holds, which includes every page merged so far.
         */
        override fun getCount(): Int {
            return feedAdapter.getFeedList().size
        }

        private val feedAdapter: ExploreFeedsAdapter = ExploreFeedsAdapter(this)
        private val feedSubject: PublishSubject<Feed> = PublishSubject.create()

        override val feedSelection: Observable<Feed>
            get() = feedSubject

        /**
         * Builds the filter string from mode and text. Podcasts keeps feeds with podcastCount > 0,
         * Latest and LatestCommunity keep allowFeedForums = 1, Top and TopCommunity start
         * unfiltered, and empty text adds algoliaHideEmpty = 0. For example, LatestCommunity with
         * "" gives allowFeedForums = 1 AND algoliaHideEmpty = 0, and Top with "news" sends no
         * filter.
         */
        override fun getQuery(text: String?, page: Int): Query {
            var filters: String? = when (mode) {
                Mode.Podcasts -> "podcastCount > 0"
                Mode.LatestCommunity, Mode.Latest -> "allowFeedForums = 1"
                else -> null
            }

            if (text.isNullOrEmpty()) {
                filters = if (filters.isNullOrEmpty()) "algoliaHideEmpty = 0" else "$filters AND algoliaHideEmpty = 0"
            }

            // Null text becomes an empty query string. Only the listed attributes come back, and
            // processResults reads a subset of them.
            return Query(text ?: "")
                .setAttributesToRetrieve(
                    "id", "name", "bio", "feedUrl", "createdAt", "groupImage", "thumb64", "backgroundImage", "following",
                    "podcastCount", "followers", "allowClaim", "allowDirect", "allowFeedForums", "allowPodcastCategories",
                    "isVerified", "forumMembers", "forumCount", "posts", "playsCount", "playsUniqueCount"
                )
                .setPage(page)
                .setHitsPerPage(pageSize)
                .setFilters(filters)
        }

        /**
         * Turns the hits array into Feed objects and merges them into the adapter. It returns true
         * when the adapter gained items, and AlgoliaProvider uses that value to decide whether
         * paging may continue.
         */
        override fun processResults(responseObject: JSONObject, page: Int): Boolean {
            // The adapter's display mode follows the provider mode: community, podcast or plain
            // feed.
            val departureMode = when (mode) {
                Mode.TopCommunity, Mode.LatestCommunity -> ExploreFeedsAdapter.Mode.COMMUNITY
                Mode.Podcasts -> ExploreFeedsAdapter.Mode.PODCAST
                else -> ExploreFeedsAdapter.Mode.FEED
            }
            var adapterUpdated = false
            // A missing hits array counts as no results.
            val results: List<Feed> = responseObject.optJSONArray("hits")?.let {
                    jsonArray ->
                val list = ArrayList<Feed>()
                for (i in 0 until jsonArray.length()) {
                    // Entries that are not objects, or whose id is missing or blank, are skipped.
                    // Missing fields take the defaults given, and allowFeedForums defaults to
                    // true.
                    val hitObject = jsonArray.optJSONObject(i)
                    hitObject?.let {
                        Pair(hitObject.optString("id"), hitObject)
                    }?.let { (objectId, hitObject) ->
                        if (!objectId.isNullOrBlank()) {
                            Feed.Builder()
                                .id(objectId)
                                .name(hitObject.optString("name", ""))
                                .createdAt(hitObject.optString("createdAt", ""))
                                .groupImage(hitObject.optString("groupImage", ""))
                                .thumb64(hitObject.optString("thumb64", ""))
                                .backgroundImage(hitObject.optString("backgroundImage", ""))
                                .following(hitObject.optInt("following", 0))
                                .followers(hitObject.optInt("followers", 0))
                                .podcastCount(hitObject.optInt("podcastCount", 0))
                                .posts(hitObject.optInt("posts", 0))
                                .forumMembers(hitObject.optInt("forumMembers", 0))
                                .forumCount(hitObject.optInt("forumCount", 0))
                                .bio(hitObject.optString("bio", ""))
                                .verified(hitObject.optBoolean("isVerified", false))
                                .allowFeedForums(hitObject.optBoolean("allowFeedForums", true))
                                .allowPodcastCategories(hitObject.optBoolean("allowPodcastCategories", false))
                                .allowDirect(hitObject.optBoolean("allowDirect", false))
                                .allowClaim(hitObject.optBoolean("allowClaim", false))
                                .build()
                        } else
                            null
                    }?.let {
                        // Each feed is prepared and joined with the locally known subscription, so
                        // the joined date and unread count reflect the user's own state. Without a
                        // subscription, the unread count is 0 and the joined date is null.
                        it.prepare()
                        it.subscription = SHSubscriptionManager.getSubscriptionForChannel(it.id)
                        it.joinedAtDate = it.subscription?.joinedAtDate
                        it.numberUnread = it.subscription?.numberUnread ?: 0
                        it
                    }?.let {
                        list.add(it)
                    }
                }
                list
            } ?: emptyList()
            // Page 0 replaces the list and reports an update only when at least one feed came
            // back.
            if (page == 0) {
                feedAdapter.updateChannelList(departureMode, results)
                adapterUpdated = !results.isEmpty()
            }
            else {
                // Later pages add only feeds whose id is not yet listed, keeping their order.
                // Example: with 20 feeds held, page 1 brings 20, of which 5 are already present,
                // so the list grows to 35 and true is returned. If all 20 were present, the result
                // is false and further paging is blocked.
                val list = feedAdapter.getFeedList()
                val size = list.size
                list.map { it.id }.toHashSet().let {
                    for (feed in results) {
                        if (!it.contains(feed.id)) {
                            list.add(feed)
                        }
                    }
                }

                feedAdapter.updateChannelList(departureMode, list)
                adapterUpdated = list.size != size
            }
            return adapterUpdated
        }

        override fun getAdapter(): RecyclerView.Adapter<*> {
            return feedAdapter
        }
    }

    /**
     * Searches the Algolia hashtag index and shows name and count pairs in HashtagAdapter; taps
     * are sent through hashTagSelection.
     */
    class HashTagProvider(name: String?, private val pageSize: Int) : AlgoliaProvider(name), HashTagSelector, HashtagAdapter.Listener {
        /**
         * Short form uses 20 hits per page.
         */
        constructor(name: String?) : this(name, 20)

        override fun onHashtagSelected(hashtag: Pair<String, Int>) {
            subject.onNext(hashtag)
        }

        override fun getIndex(): Index {
            return AlgoliaManager.getInstance().let {
                it.hashIndex
            }
        }

        override fun getCount(): Int {
            return hashtagAdapter.getHashTags().size
        }

        /**
         * Fetches only name and count with no filter; null text is sent as an empty query string.
         */
        override fun getQuery(text: String?, page: Int): Query {
            return Query(text ?: "")
                .setAttributesToRetrieve("name", "count")
                .setPage(page)
                .setHitsPerPage(pageSize)
        }

        private val hashtagAdapter: HashtagAdapter = HashtagAdapter().also { it.setListener(this) }
        private val subject: PublishSubject<Pair<String, Int>> = PublishSubject.create()

        override val hashTagSelection: Observable<Pair<String, Int>>
            get() = subject

        /**
         * Entries that are not JSON objects are skipped with continue, and a missing count becomes
         * 0.
         */
        override fun processResults(responseObject: JSONObject, page: Int): Boolean {
            var adapterUpdated = false
            val results: List<Pair<String, Int>> = responseObject.optJSONArray("hits")?.let {
                    jsonArray ->
                val list = ArrayList<Pair<String, Int>>()
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.optJSONObject(i)?.let {
                        it.optString("name")?.let { name ->
                            Pair(name, it.optInt("count", 0))
                        }
                    } ?: continue)
                }
                list
            } ?: emptyList()
            // Page 0 replaces the tags. Later pages append tags whose name is new, on a copy of
            // the adapter's list that is then set back, and return true only when the list grew,
            // as for feeds.
            if (page == 0) {
                hashtagAdapter.setHashTags(results)
                adapterUpdated = !results.isEmpty()
            }
            else {
                val list = ArrayList(hashtagAdapter.getHashTags())
                val size = list.size
                list.map { it.first }.toHashSet().let {
                    for (tag in results) {
                        if (!it.contains(tag.first)) {
                            list.add(tag)
                        }
                    }
                }

                hashtagAdapter.setHashTags(list)
                adapterUpdated = list.size != size
            }
            return adapterUpdated
        }

        override fun getAdapter(): RecyclerView.Adapter<*> {
            return hashtagAdapter
        }
    }

    /**
     * Searches the top or latest Algolia forum index, optionally limited to one category and one
     * feed, and shows the hits in ExploreForumsAdapter. Reaching the last forum requests the next
     * page.
     */
    class ForumProvider(name: String?, val mode: Mode, val categoryId: String?, val feedId: String?) : AlgoliaProvider(name), ForumSelector, ExploreForumsAdapter.ForumsItemListener {
        enum class Mode {
            Top,
            Latest,
        }

        /**
         * Short form searches across all categories and feeds.
         */
        constructor(name: String?, mode: Mode) : this(name, mode, null, null)

        override fun onForumClick(forum: Forum?) {
            forum?.let { forumSubject.onNext(it) }
        }

        override fun onLastForum() {
            paging()
        }

        override fun getCount(): Int {
            return forumAdapter.getChannelsList().size
        }

        private val forumAdapter: ExploreForumsAdapter = ExploreForumsAdapter(this)
        private val forumSubject: PublishSubject<Forum> = PublishSubject.create()

        override val forumSelection: Observable<Forum>
            get() = forumSubject

        override fun getIndex(): Index {
            return AlgoliaManager.getInstance().let {
                if (mode == Mode.Top) {
                    it.forumTopIndex
                } else {
                    it.forumLatestIndex
                }
            }
        }

        /**
         * Filters always exclude hidden forums. Category and feed ids are added as quoted facet
         * filters, and empty text adds algoliaHideEmpty = 0. For example, categoryId c1 with no
         * feed and empty text gives isHidden = 0 AND categoryId:"c1" AND algoliaHideEmpty = 0. The
         * page size is fixed at 20.
         */
        override fun getQuery(text: String?, page: Int): Query {
            var filters = "isHidden = 0"

            if (categoryId != null) {
                filters = "$filters AND categoryId:\"$categoryId\""
            }

            if (feedId != null) {
                filters = "$filters AND feedId:\"$feedId\""
            }

            if (text.isNullOrEmpty()) {
                filters = "$filters AND algoliaHideEmpty = 0"
            }

            return Query(text ?: "")
                .setAttributesToRetrieve(
                    "id", "name", "category", "categoryId", "feedName", "bio", "feedId", "adminFeedId", "isHidden",
                    "createdAt", "groupImage", "thumb64", "backgroundImage", "followers", "posts"
                )
                .setPage(page)
                .setHitsPerPage(20)
                .setFilters(filters)
        }

        /**
         * Same parsing and merge as FeedProvider. Non-object or blank-id hits are dropped, each
         * forum gets its local subscription, page 0 replaces the list, and later pages append
         * unseen ids, returning whether the adapter gained items.
         */
        override fun processResults(responseObject: JSONObject, page: Int): Boolean {
            var adapterUpdated = false
            val results: List<Forum> = responseObject.optJSONArray("hits")?.let {
                    jsonArray ->
                val list = ArrayList<Forum>()
                for (i in 0 until jsonArray.length()) {
                    val hitObject = jsonArray.optJSONObject(i)
                    hitObject?.let {
                        Pair(hitObject.optString("id"), hitObject)
                    }?.let { (objectId, hitObject) ->
                        if (!objectId.isNullOrBlank()) {
                            Forum.Builder()
                                .id(objectId)
                                .name(hitObject.optString("name", ""))
                                .category(hitObject.optString("category", ""))
                                .categoryId(hitObject.optString("categoryId", ""))
                                .feedId(hitObject.optString("feedId", ""))
                                .adminFeedId(hitObject.optString("adminFeedId", ""))
                                .feedName(hitObject.optString("feedName", ""))
                                .createdAt(hitObject.optString("createdAt", ""))
                                .groupImage(hitObject.optString("groupImage", ""))
                                .thumb64(hitObject.optString("thumb64", ""))
                                .backgroundImage(hitObject.optString("backgroundImage", ""))
                                .followers(hitObject.optInt("followers", 0))
                                .posts(hitObject.optInt("posts", 0))
                                .build()
                        } else
                            null
                    }?.let {
                        it.prepare()
                        it.subscription = SHSubscriptionManager.getSubscriptionForChannel(it.id)
                        it.joinedAtDate = it.subscription?.joinedAtDate
                        it.numberUnread = it.subscription?.numberUnread ?: 0
                        it
                    }?.let {
                        list.add(it)
                    }
                }
                list
            } ?: emptyList()
            if (page == 0) {
                forumAdapter.updateChannelList(results)
                adapterUpdated = !results.isEmpty()
            }
            else {
                val list = forumAdapter.getChannelsList()
                val size = list.size
                list.map { it.id }.toHashSet().let {
                    for (forum in results) {
                        if (!it.contains(forum.id)) {
                            list.add(forum)
                        }
                    }
                }

                forumAdapter.updateChannelList(list)
                adapterUpdated = list.size != size
            }
            return adapterUpdated
        }

        override fun getAdapter(): RecyclerView.Adapter<*> {
            return forumAdapter
        }
    }

    /**
     * Shared paging and request logic for Algolia-backed providers. searchInternal keeps one query
     * in flight and cancels any earlier one. Results are applied on the main thread by
     * processResults, whose return value enables or blocks the next page. Text searched before
     * start is remembered and sent when start runs.
     */
    abstract class AlgoliaProvider(name: String?) : Provider(name) {
        /**
         * Last page whose results were applied; paging asks for the page after it.
         */
        private var currentPage: Int = 0

        /**
         * While false, searchInternal only records that a page-0 search is owed.
         */
        private var started: Boolean = false
        /**
         * Set after the first successful response and never cleared, not even by start or stop.
         */
        private var hasResults: Boolean = false
        /**
         * True from the moment a page-0 search is requested until a response is applied; start
         * replays the search while it is set.
         */
        private var lastIncomplete: Boolean = false

        /**
         * True only while no result has arrived and no page-0 search is pending. Example: the
         * first search("a") runs and marks page 0 pending, so an identical second call is skipped.
         * Once results arrive, hasResults turns this false, and only changed text is searched.
         */
        override fun forceSearch(): Boolean {
            return !lastIncomplete && !hasResults
        }

        /**
         * Half a second, against 0 in the base Provider.
         */
        override val debounceMs: Long = 500

        override fun searchInternal(text: String?, page: Int) {
            // Each new request cancels the previous one, so a stale page or query cannot overwrite
            // newer results.
            disposable?.dispose()
            // Marked before the started check, so a search made while stopped is replayed by
            // start.
            if (page == 0) {
                lastIncomplete = true
            }

            if (!started) {
                return
            }

            // LOADING for page 0, PAGING for later pages.
            updateLoading(if (page == 0) LoadingState.LOADING else LoadingState.PAGING)
            // Blocks further paging until this response is handled; the success branch then sets
            // the flag from processResults.
            pagingEnabled = false
            val reference = WeakReference(this)
            // getRequestOptions returns null here, so the request carries only the index and the
            // query.
            disposable = AlgoliaManager.getInstance()
                .searchAsync(getIndex(), getQuery(text, page), getRequestOptions())
                // Failed searches are retried after a fixed delay
                .retryWhen { it.switchMap { Flowable.timer(5, TimeUnit.SECONDS) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Steps run in this order: loading off, page recorded, adapter merged, flags
                    // updated. currentPage advances only on success, so a page whose request was
                    // cancelled is requested again under the same number.
                    reference.get()?.let { p ->
                        p.updateLoading(LoadingState.IDLE)
                        p.currentPage = page
                        p.pagingEnabled = p.processResults(it, page)
                        p.hasResults = true
                        p.lastIncomplete = false
                    }
                }, {
                    reference.get()?.let { p ->
                        p.updateLoading(LoadingState.IDLE)
                    }
                })
        }

        /**
         * Starts true so the first scroll to the end can page; afterwards it holds the last
         * processResults result.
         */
        private var pagingEnabled: Boolean = true
        override fun paging() {
            if (!pagingEnabled) {
                return
            }

            // Repeats the last text with the next page number; with currentPage at 2, this loads
            // page 3.
            searchInternal(lastText, currentPage + 1)
        }

        /**
         * A restart stops first. A page-0 search requested while stopped, or cut off by stop, is
         * sent now with the last text.
         */
        override fun start() {
            if (started) {
                stop()
            }
            started = true

            if (lastIncomplete) {
                searchInternal(lastText, 0)
            }
        }

        override fun stop() {
            // A request still running is dropped here, so paging is allowed again and the next
            // scroll to the end asks for the dropped page once more.
            if (disposable?.isDisposed == false) {
                pagingEnabled = true
            }
            disposable?.dispose()
            disposable = null
            updateLoading(LoadingState.IDLE)
            started = false
        }

        /**
         * The single request in flight; searchInternal and stop dispose it.
         */
        private var disposable: Disposable? = null

        protected abstract fun getIndex(): Index
        protected abstract fun getQuery(text: String?, page: Int): Query
        /**
         * Returns null; being protected and not open, it cannot be overridden by subclasses.
         */
        protected fun getRequestOptions(): RequestOptions? = null
        /**
         * Runs on the main thread with the raw response and must return whether the adapter gained
         * items, since that value gates paging.
         */
        protected abstract fun processResults(responseObject: JSONObject, page: Int): Boolean
    }

    /**
     * Stack of provider groups, each shown as tabs with one selected. Only the top group receives
     * search text and is exposed by names and the top getters, but start and stop apply to every
     * group in the stack. Each change is announced on getSubject as PUSH, POP or SELECT.
     */
    class ProviderStack {
        enum class Update {
            PUSH,
            POP,
            SELECT
        }

        /**
         * Records whether start was called; while true, pushed providers are started at once and
         * popped ones are stopped.
         */
        private var started: Boolean = false
        private val stack: ArrayList<Record> = ArrayList()
        private val updateSubject: PublishSubject<Update> = PublishSubject.create()

        /**
         * Pushes with the first provider selected.
         */
        fun push(tag: Any?, providers: List<Provider>): Boolean {
            return push(0, tag, providers)
        }

        fun push(providers: List<Provider>): Boolean {
            return push(0, null, providers)
        }

        /**
         * Rejects a selection outside the list, which also rejects an empty list: push(0, tag,
         * emptyList()) returns false and nothing changes.
         */
        fun push(selected: Int, tag: Any?, providers: List<Provider>): Boolean {
            if(selected >= 0 && selected < providers.size) {
                stack.add(Record(selected, tag, providers))
                // New providers start only while the stack runs; otherwise the next start call
                // starts them.
                if (started) {
                    for(provider in providers) {
                        provider.start()
                    }
                }
                updateSubject.onNext(Update.PUSH)
                return true
            }
            return false
        }

        fun count(): Int = stack.size

        fun getSubject(): Observable<Update> {
            return updateSubject
        }

        fun pop(): Boolean {
            val size = stack.size
            // The bottom group is never removed, so pop on a stack of one or zero groups returns
            // false.
            if(size > 1) {
                val record = stack.removeAt(size - 1)
                if (started) {
                    for(provider in record.providers) {
                        provider.stop()
                    }
                }
                updateSubject.onNext(Update.POP)
                return true
            }
            return false
        }

        /**
         * Tab names of the top group, or an empty list when nothing has been pushed.
         */
        val names: List<String?>
            get() {
                return stack.lastOrNull()?.let {
                    it.providers.map { provider -> provider.name }
                } ?: emptyList()
            }

        /**
         * Null only when the stack is empty; push and select keep selected within range.
         */
        val topSelected: Provider?
            get() {
                return stack.lastOrNull()?.let {
                    it.providers[it.selected]
                }
            }

        val topTag: Any?
            get() {
                return stack.lastOrNull()?.tag
            }

        val topSelectedIndex: Int?
            get() {
                return stack.lastOrNull()?.selected
            }

        /**
         * Returns true for any in-range index, even the one already selected, but emits SELECT
         * only when the selection changes. An empty stack or an out-of-range index returns false.
         */
        fun select(index: Int): Boolean {
            return  stack.lastOrNull()?.let { record ->
                val size = record.providers.size
                if(size > index && index >= 0) {
                    if (record.selected != index) {
                        record.selected = index
                        updateSubject.onNext(Update.SELECT)
                    }
                    true
                }
                else null
            } ?: false
        }

        /**
         * Sends the text to the selected provider and to each provider of the top group that was
         * already searched with non-null text. Example: with tab A selected, B searched earlier
         * and C never searched, A and B get the text and C does not. Returns false only for an
         * empty stack.
         */
        fun searchTop(text: String?): Boolean {
            return if (stack.count() > 0) {
                stack.last().let { record ->
                    for ((index, provider) in record.providers.withIndex()) {
                        if (index == record.selected || provider.text != null) {
                            provider.search(text)
                        }
                    }
                }
                true
            }
            else false
        }

        /**
         * Starts every provider of every group, not only the top one.
         */
        fun start() {
            started = true
            for(record in stack) {
                for(provider in record.providers) {
                    provider.start()
                }
            }
        }

        /**
         * Stops every provider in the stack; the groups stay in place for a later start.
         */
        fun stop() {
            started = false
            for(record in stack) {
                for(provider in record.providers) {
                    provider.stop()
                }
            }
        }

        /**
         * selected is mutable so select can change it in place; tag and providers are fixed at
         * push.
         */
        private class Record(var selected: Int, val tag: Any?, val providers: List<Provider>)
    }
}
