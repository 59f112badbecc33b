/*
 * Splits the members of a channel into two filtered, sorted lists: users who saw a given message
 * and users who did not. setup builds the two proxies and must run before startPresenter, which
 * reads them. startPresenter watches the channel's subscriptions, turns each one into a User and
 * feeds the same stream to both proxies. A seen-reader or reads monitor fills sawState, and every
 * change there re-runs setupFilters, which decides which list each user lands in. For feed-backed
 * channels, both lists stay empty until the feed's admin id arrives, and the admin is then shown
 * under the feed's name and images.
 */
package com.aldenix.core.mvp.presenter.saw

import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.helper.DateUtils
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHReadsManager
import com.aldenix.core.managers.SHSeenReaderManager
import com.aldenix.core.managers.SHSubscriptionManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.managers.utils.comparators.UsersComparator
import com.aldenix.core.managers.utils.preprocessors.UserRenamePreprocessor
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.model.Reads
import com.aldenix.core.model.SeenReader
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.mvp.view.contract.SawUsersFragmentView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale

class SawUsersFragmentPresenter(view: SawUsersFragmentView) : PresenterBase(view) {

    /**
     * A null time means the user counts as having seen the message but no time is shown next to
     * them.
     */
    data class SawState(val userId: String, val time: Date?)

    /**
     * Keyed by user id and rebuilt wholesale on each seen-reader or reads update. The filters test
     * membership here, so entries must be in place before setupFilters runs.
     */
    val sawState = HashMap<String, SawState>()
    private lateinit var channelType: ChannelType
    private lateinit var userChannelType: ChannelType
    private var streamBase: StreamBase? = null
    private var message: Message? = null
    private var feedMonitor : MonitorStore.Reference<String, StreamBase, SHChannelManager.ChannelMonitor>? = null
    private var readsMonitor : MonitorStore.Reference<String, CollectionMonitor.Record<String, Reads>, SHReadsManager.ReadsMonitor>? = null
    private var monitor : MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SHSubscriptionManager.SubscriptionMonitor>? = null
    private var seenReaderMonitor : MonitorStore.Reference<String, CollectionMonitor.Record<String, SeenReader>, SHSeenReaderManager.SeenReaderMonitor>? = null
    private var feedId : String? = null
    var feedAdminId : String? = null
    private var channelMonitor: MonitorStore.Reference<String, StreamBase, SHChannelManager.ChannelMonitor>? = null
    lateinit var seenProxy: CollectionMonitorProxy<String, User>
        private set
    private lateinit var unseenProxy: CollectionMonitorProxy<String, User>

    /**
     * Read-only view of the private unseen proxy, which is assigned only in setup.
     */
    val unSeenProxy: CollectionMonitorProxy<String, User> get() = unseenProxy

    var seenPreprocessor: UserRenamePreprocessor? = null
    var unseenPreprocessor: UserRenamePreprocessor? = null

    fun setup(streamBase: StreamBase?, channelType: ChannelType?, message: Message?) {
        // With a null stream nothing is stored, so the lateinit fields and the proxies stay
        // unassigned.
        if(streamBase == null) return
        this.streamBase = streamBase
        this.channelType = channelType ?: ChannelType.GROUP
        // Sorting and name lookups use the channel's user type when ChannelUtils reports one, else
        // the channel type, which itself defaults to GROUP.
        userChannelType = ChannelUtils.channelUserType(streamBase) ?: this.channelType
        this.message = message

        // Both this branch and the flavour branch set feedId. When both match, the flavour value
        // is kept because it is assigned second.
        if(streamBase is Forum && !streamBase.feedId.isNullOrBlank()) {
            feedId = streamBase.feedId
            seenPreprocessor = UserRenamePreprocessor()
            unseenPreprocessor = UserRenamePreprocessor()
        }

        if(ChannelUtils.flavourIsFeed(streamBase) && !streamBase.flavour.isNullOrBlank()) {
            feedId = streamBase.flavour
            seenPreprocessor = UserRenamePreprocessor()
            unseenPreprocessor = UserRenamePreprocessor()
        }

        // The proxies get the preprocessors only if one of the feed branches ran; otherwise they
        // receive null.
        seenProxy = CollectionMonitorProxy(UsersComparator(UsersComparator.Type.ASC, userChannelType, false), seenPreprocessor)
        unseenProxy = CollectionMonitorProxy(UsersComparator(UsersComparator.Type.ASC, userChannelType, false), unseenPreprocessor)

        getViewAs<SawUsersFragmentView>()?.setSearchModeHidden()
    }

    private var searchFilter = ""
    /**
     * When true, both lists are blanked by setupFilters regardless of the search text or sawState.
     */
    var falseFilters = false
    fun onEditSearch(s: String) {
        searchFilter = s
        setupFilters()
    }

    /**
     * Re-applies both filters and is called after every search edit, sawState update and admin-id
     * change.
     */
    fun setupFilters() {
        if(falseFilters) {
            seenProxy.setFilter(CollectionMonitorProxy.FalseFilter())
            unseenProxy.setFilter(CollectionMonitorProxy.FalseFilter())
            return
        }

        // The filters hold the presenter weakly so that a proxy outliving it does not keep it in
        // memory; once it is gone, every user is filtered out.
        val wSelf = WeakReference(this)
        val userChannelType = userChannelType
        // The search text is lowercased once here rather than per user. A blank search skips the
        // name test entirely.
        val lowerFilter = searchFilter.lowercase(Locale.getDefault())

        seenProxy.setFilter(object : CollectionMonitorProxy.Filter<User> {
            override fun test(value: User): Boolean {
                val self = wSelf.get() ?: return false
                if(lowerFilter.isNotBlank()) {
                    val name = UserUtils.getUserChannelData(value, userChannelType)!!.name.lowercase(Locale.getDefault())
                    if(!name.contains(lowerFilter)) return false
                }

                val state = self.sawState[value.uid]
                value.stringMessage = state?.time?.let { DateUtils.dateStringFull(it) }
                // A user shows up here only when sawState has an entry for them. The side effect
                // puts the formatted view time into stringMessage, or null when the state carries
                // no time.
                return state != null
            }
        })

        unseenProxy.setFilter(object : CollectionMonitorProxy.Filter<User> {
            override fun test(value: User): Boolean {
                val self = wSelf.get() ?: return false
                if(lowerFilter.isNotBlank()) {
                    val name = UserUtils.getUserChannelData(value, userChannelType)!!.name.lowercase(Locale.getDefault())
                    if(!name.contains(lowerFilter)) return false
                }

                val state = self.sawState[value.uid]
                value.stringMessage = null
                // This is the inverse of the seen test. For a given search text, each user who
                // matches the name ends up in exactly one of the two lists.
                return state == null
            }
        })
    }

    override fun startPresenter(baseUiView: IBaseUiView) {
        super.startPresenter(baseUiView)

        val wSelf = WeakReference(this)
        // Each of these four early returns leaves every monitor unstarted, including when the
        // message has no server timestamp.
        val streamBase = streamBase ?: return
        val message = message ?: return
        val messageDate = message.serverTimestampDate ?: return

        val channelId = streamBase.id
        val messageId = message.id
        val feedId = feedId

        val cachedUser = SHUserManager.getCachedUser()?: return
        if(channelMonitor != null) {
            val ref = SHChannelManager.getInstance().watchForChannel(streamBase, true)
            feedMonitor = ref
            val disposable = ref.get().eventSourceUi.subscribe(
                { event: Monitor.Event<StreamBase> ->
                    val self = wSelf.get() ?: return@subscribe
                    val streamBase = event.value ?: return@subscribe
                    self.updateBase(streamBase)
                },
                { }
            )
            baseCompositeSubscription.add(disposable)
        }
        // The feedMonitor check keeps a repeated start from subscribing twice. stopPresenter
        // clears it again.
        if(!feedId.isNullOrBlank() && feedMonitor == null) {
            val ref = SHChannelManager.getInstance().watchForChannel(feedId, ChannelType.FEED, true)
            feedMonitor = ref
            // Lists stay hidden until the feed's admin id is known. The final setupFilters call in
            // this method applies that.
            falseFilters = feedAdminId == null
            val ltfThreadSubscription = ref.get().eventSourceUi.subscribe(
                { event: Monitor.Event<StreamBase> ->
                    val self = wSelf.get() ?: return@subscribe
                    val thisFeed = event.value as Feed? ?: return@subscribe
                    val existingAdminId = self.feedAdminId

                    // Once an admin id is recorded, later events are ignored if the feed reports a
                    // different admin or none. Example: with "a1" stored, an event carrying "b2"
                    // or null is dropped.
                    if(existingAdminId != null && (existingAdminId != thisFeed.adminId || thisFeed.adminId == null)) return@subscribe

                    // The first admin id to arrive unhides the lists by clearing falseFilters and
                    // re-filtering.
                    if(existingAdminId == null) {
                        self.falseFilters = false
                        self.setupFilters()
                    }

                    self.feedAdminId = thisFeed.adminId

                    // The admin's entry in both lists is renamed to the feed's name, group image
                    // and thumbnail.
                    val rename = UserRenamePreprocessor.Rename(thisFeed.name, thisFeed.groupImage, thisFeed.thumb64)
                    self.seenPreprocessor?.rename(thisFeed.adminId, rename)
                    self.unseenPreprocessor?.rename(thisFeed.adminId, rename)
                },
                { }
            )
            baseCompositeSubscription.add(ltfThreadSubscription)
        }

        if(SHSeenReaderManager.shouldUseFor(channelType)) {
            if(seenReaderMonitor == null) {
                // A blank tweet id is passed as null, so the watch is not scoped to a tweet.
                val tweetId = if(message.tweet_id.isNullOrBlank()) null else message.tweet_id
                val sr = SHSeenReaderManager.watchForSeenReaders(channelId, tweetId)

                val seenReaderSub = sr.get().getEventMappedCollectionSource { set ->
                        set
                            .mapNotNull { it.value.value }
                            .mapNotNull {
                                // Only readers whose timestamp is at or after the message time
                                // count. Example: with the message at 1000 ms, a reader at 1500 is
                                // kept and one at 900 is dropped, which leaves that user unseen.
                                val state = if(it.timestamp >= messageDate.time) SawState(it.userId, null)
                                else null

                                state
                            }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { list ->
                        val self = wSelf.get() ?: return@subscribe
                        // Clearing and rebuilding on the main thread means a reader who drops out
                        // of the set moves back to the unseen list on the next filter pass.
                        self.sawState.clear()
                        list.forEach { self.sawState[it.userId] = it }
                        self.setupFilters()
                    }
                baseCompositeSubscription.add(seenReaderSub)
                seenReaderMonitor = sr
            }
        } else if(SHReadsManager.shouldUseFor(channelType)) {
            if(readsMonitor == null) {
                val sr = SHReadsManager.watchForMessageReads(messageId, channelType)

                val seenReaderSub = sr.get().getEventMappedCollectionSource { set ->
                        set
                            .mapNotNull { it.value.value }
                            .map {
                                // Every read record becomes seen, and its timestamp is shown as
                                // the view time.
                                SawState(it.userId, Date(it.timestamp))
                            }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { list ->
                        val self = wSelf.get() ?: return@subscribe
                        self.sawState.clear()
                        list.forEach { self.sawState[it.userId] = it }
                        self.setupFilters()
                    }
                baseCompositeSubscription.add(seenReaderSub)
                readsMonitor = sr
            }
        }

        if(monitor == null) {
            val sr = SHSubscriptionManager.getInstance().watchForChannelSubscriptions(streamBase)
            // The stream is mapped from subscription records to user records; a record whose event
            // has no value, or whose value is null, yields a null user.
            val userSource = sr.get().eventSourceUi.map<Monitor.Event<CollectionMonitor.Record<String, User>>> { event ->
                val record = event.value ?: return@map Monitor.Event(event.type, null)
                val subscription = record.value

                // Remove current user from list.
                if(subscription?.userId == cachedUser.uid) return@map Monitor.Event(event.type, null)

                var user: User? = null
                if(subscription != null) {
                    user = UserUtils.subscriptionToUser(subscription)
                    // The user is flagged as admin when their uid equals the stream's admin id.
                    user.isAdmin = user.uid == streamBase.adminId
                }

                Monitor.Event(event.type, CollectionMonitor.Record(record.key, user))
            }

            // Both proxies consume the same user stream, and only their filters decide where each
            // user appears.
            seenProxy.subscribe(userSource)
            unseenProxy.subscribe(userSource)

            val proxySub = seenProxy.eventSourceUi.subscribe {
                val self = wSelf.get() ?: return@subscribe
                val view = self.getViewAs<SawUsersFragmentView>()
                // The arrow shows only when the seen list holds more than 3 users. The read
                // section shows when it has at least one.
                view?.setArrowVisible(seenProxy.size > 3)
                view?.setReadVisible(seenProxy.size > 0)
            }
            baseCompositeSubscription.add(proxySub)
            monitor = sr
        }
        // Applies the current filters even when no monitors were started, which covers a repeated
        // start.
        setupFilters()
    }

    fun updateBase(streamBase: StreamBase) {
        
    }

    /**
     * Each reference is parked with 10000L and then cleared, so the next startPresenter creates
     * fresh watches and subscriptions.
     */
    override fun stopPresenter() {
        super.stopPresenter()

        seenReaderMonitor?.park(10000L)
        seenReaderMonitor = null
        readsMonitor?.park(10000L)
        readsMonitor = null
        monitor?.park(10000L)
        monitor = null
        feedMonitor?.park(10000L)
        feedMonitor = null
        channelMonitor?.park(10000L)
        channelMonitor = null
    }
}
