package com.aldenix.core.managers

import android.annotation.SuppressLint
import android.util.Log
import com.facebook.imagepipeline.request.ImageRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.db.dataAccess.SubscriptionDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MergedMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorDependGroup
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Date
import kotlin.jvm.JvmStatic

@SuppressLint("StaticFieldLeak")
object SHSubscriptionManager {

    private val compositeDisposable = CompositeDisposable()

    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Subscription>>(1 shl 14)

    private val subscriptionRegistration = hashMapOf<String, SubscriptionRegistration>()

    private val subscriptionBus: Subject<String> = PublishSubject.create<String>().toSerialized()

    @JvmStatic
    fun getInstance() = this
    private fun postSubscriptionUpdate(groupId: String) {
        subscriptionBus.onNext(groupId)
    }

    fun subscriptionEventBus(): Observable<String> {
        return subscriptionBus
    }

    fun watchForUserSubscriptions(userId: String, channelType: ChannelType): MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor> {
        val path = "${channelType.name}/user/$userId"
        return monitorHolder.get(path) {
            SubscriptionMonitor(path, userId, SubscriptionMonitor.Type.USER, channelType)
        }
    }

    fun watchForUserSubscriptions(user: User, channelType: ChannelType): MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor> {
        return watchForUserSubscriptions(user.uid, channelType)
    }

    fun watchForChannelSubscriptions(channel: StreamBase): MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor> {
        return watchForChannelSubscriptions(channel.id, ChannelUtils.channelType(channel) ?: ChannelType.GROUP)
    }

    fun watchForChannelSubscriptionsWrap(channel: StreamBase): SubscriptionMonitorWrap {
        return SubscriptionMonitorWrap(watchForChannelSubscriptions(channel))
    }

    class SubscriptionMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor>)

    fun watchForChannelSubscriptions(channelId: String, type: ChannelType): MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor> {
        val path = "${type.name}/stream/$channelId"
        return monitorHolder.get(path) {
            SubscriptionMonitor(path, channelId, SubscriptionMonitor.Type.GROUP, type)
        }
    }

    fun restartSubscriptionMonitor(monitor: SubscriptionMonitor) {
        monitorHolder.restart(monitor)
    }

    private fun subscribeForUserSubscriptions(userId: String, type: ChannelType): MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor> {
        val ret = watchForUserSubscriptions(userId, type)
        val monitor = ret.get()

        val dao = SubscriptionDataAccess.getSubscriptionDao()
        val existing = Single.fromCallable { dao.findByUserId(ChannelType.toCommonType(type), userId) }
            .subscribeOn(BackgroundExecutor.getScheduler())
            .blockingGet()

        existing.forEach {
            updateSubscription(it.id, type, it)
        }

        val disposable = monitor.eventSource
            .observeOn(MonitorExecutor.getScheduler())
            .subscribe { ev ->
                val record = ev.value
                val key = record?.key
                if (key != null) {
                    val sub = record.value
                    if (ev.type == Monitor.EventType.REMOVED) {
                        removeSubscription(key, sub)
                    } else {
                        updateSubscription(key, type, sub)
                    }
                }
            }

        disposable?.let {
            compositeDisposable.add(it)
        }

        return ret
    }

    fun watchForUserSubscriptions(userId: String) {
        val ctx = AldenixBuddyApplication.getInstance()

        releaseUserSubscriptions()

        val forumRef = subscribeForUserSubscriptions(userId, ChannelType.FORUM)
        val feedRef = subscribeForUserSubscriptions(userId, ChannelType.FEED)
        val groupRef = subscribeForUserSubscriptions(userId, ChannelType.GROUP)

        forumSubscriptionMonitor = forumRef
        feedSubscriptionMonitor = feedRef
        groupSubscriptionMonitor = groupRef

    }

    private var forumSubscriptionMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor>? = null
    private var feedSubscriptionMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor>? = null
    private var groupSubscriptionMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor>? = null

    fun releaseUserSubscriptions() {
        compositeDisposable.clear()
        forumSubscriptionMonitor?.let {
            it.close()
            forumSubscriptionMonitor = null
        }
        feedSubscriptionMonitor?.let {
            it.close()
            feedSubscriptionMonitor = null
        }
        groupSubscriptionMonitor?.let {
            it.close()
            groupSubscriptionMonitor = null
        }

        subscriptionRegistration.entries.toList().also { list ->
            subscriptionRegistration.clear()
            list.forEach {
                it.value.channelsMonitor.get().detach(it.value.monitor.get(), true)
                it.value.channelsMonitor.close()

                it.value.monitor.close()
                it.value.dialogMonitor?.close()
                it.value.messagesMonitor?.close()
            }
        }
    }


    private class SubscriptionRegistration(
        var sub: Subscription,
        val monitor: MonitorStore.Reference<String, StreamBase, SHChannelManager.ChannelMonitor>,
        val dialogMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, SubscriptionMonitor>?,
        val messagesMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, SHMessageManager.MessagesMonitor>?,
        val channelsMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, MergedMonitor<String, StreamBase>>,
    ) {
        // Disposables of running operations tracked for this channel
        val track = HashSet<Disposable>()
    }

    fun trackCompletableForChannel(id: String): CompletableTransformer {
        return CompletableTransformer { comp ->
            var disposable: Disposable? = null
            comp.doOnSubscribe { incoming ->
                if (!incoming.isDisposed) {
                    disposable = incoming
                    trackForChannelSet(id, incoming)
                }
            }.doFinally {
                disposable?.also { trackForChannelClear(id, it) }
            }
        }
    }
    fun <T> trackSingleForChannel(id: String): SingleTransformer<T, T> {
        return SingleTransformer<T, T> { comp ->
            var disposable: Disposable? = null
            comp.doOnSubscribe { incoming ->
                if (!incoming.isDisposed) {
                    disposable = incoming
                    trackForChannelSet(id, incoming)
                }
            }.doFinally {
                disposable?.also { trackForChannelClear(id, it) }
            }
        }
    }
    @Synchronized
    private fun trackForChannelSet(id: String, disposable: Disposable) {
        subscriptionRegistration[id]?.track?.add(disposable)
    }
    @Synchronized
    private fun trackForChannelClear(id: String, disposable: Disposable) {
        subscriptionRegistration[id]?.track?.remove(disposable)
    }

    fun resetSubscriptions(type: ChannelType): Completable {
        return Completable.fromAction {
            SubscriptionDataAccess.getSubscriptionDao().deleteByType(ChannelType.toCommonType(type))
        }.subscribeOn(BackgroundExecutor.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                when (type) {
                    ChannelType.FORUM -> forumSubscriptionMonitor
                    ChannelType.FEED -> feedSubscriptionMonitor
                    ChannelType.GROUP -> groupSubscriptionMonitor
                }?.restart()
            }
    }

    @Synchronized
    private fun updateSubscription(key: String, type: ChannelType, sub: Subscription?) {
        if (sub == null) return
        if (sub.groupId.isBlank()) return

        val registration = subscriptionRegistration[sub.groupId]

        if (registration == null) {
            val channelsMonitor = SHChannelManager.watchForUserChannels(type)
            val dialogRef = if (sub.groupId.startsWith("d_")) {
                watchForChannelSubscriptions(sub.groupId, type)
            } else null

            //recreate monitor if it was closed
            channelsMonitor.setRestartOnRelease(true)
            val messageRef: MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, SHMessageManager.MessagesMonitor>
                = SHMessageManager.watchForMessages(sub.groupId, null, type, true)
            val streamRef = SHChannelManager.watchForChannel(sub.groupId, type, true)

            FrescoHelper.prefetchImage(sub.thumb, ImageRequest.CacheChoice.SMALL)

            SubscriptionRegistration(sub, streamRef, dialogRef, messageRef, channelsMonitor)
                .also { registration ->
                    registration.channelsMonitor
                        .get()
                        .attach(registration.monitor.get())

                    subscriptionRegistration[sub.groupId] = registration
                }
            streamRef.get().checkLastMessage()
        } else {
            registration.sub = sub
        }
        postSubscriptionUpdate(sub.groupId)
    }

    @Synchronized
    private fun removeSubscription(key: String, sub: Subscription?) {
        val removableRegistration = when {
            sub == null || sub.groupId.isBlank() -> {
                subscriptionRegistration
                    .asIterable()
                    .find {
                        it.value.sub.id == key
                    }?.let {
                        subscriptionRegistration.remove(it.value.sub.groupId)
                    }
            }
            else -> {
                subscriptionRegistration.remove(sub.groupId)
            }
        }

        val groupId = if (removableRegistration != null) {
            removableRegistration.sub.also {
                //Dispose all tracked disposables first
                removableRegistration.track.forEach {
                    it.dispose()
                }
                removableRegistration.track.clear()
                removableRegistration.channelsMonitor.get().detach(removableRegistration.monitor.get(), true)
                removableRegistration.channelsMonitor.close()
                removableRegistration.dialogMonitor?.close()
                removableRegistration.messagesMonitor?.close()
                removableRegistration.monitor.get().checkLastMessage()
                removableRegistration.monitor.close()
            }.groupId
        } else null

        postSubscriptionUpdate(groupId ?: sub?.groupId ?: return)
    }


    private fun referenceFor(type: ChannelType): DatabaseReference = when(type) {
        ChannelType.GROUP -> FireBaseManager.returnSubscriptionDataBaseReference()
        ChannelType.FEED -> FireBaseManager.returnFeedJoinDataBaseReference()
        ChannelType.FORUM -> FireBaseManager.returnFourmJoinsDataBaseReference()
    }


    fun clearNumberUnread(type: ChannelType, channelId: String): Completable {
        return Single.fromCallable<Subscription> { getSubscriptionForChannel(channelId) }
            .subscribeOn(BackgroundExecutor.getScheduler())
            .observeOn(BackgroundExecutor.getScheduler())
            .flatMapCompletable { sub ->
                val ref = referenceFor(type)
                    .also { CrashHelper.log("Clear number unread ${type.name}/$channelId") }.child(sub.id)

                RxFbUtils.updateChildValues(ref, hashMapOf("numberUnread" to 0))
            }
            .onErrorComplete()
    }


    @Synchronized
    fun getSubscriptionForChannel(channelId: String): Subscription? {
        return subscriptionRegistration[channelId]?.sub
    }

    fun resume() {
        monitorHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
    }

    fun releaseSubscriptionMonitors() {
        monitorHolder.clear()
    }

    fun hasSubscriptions(channelType: ChannelType) = when (channelType) {
        ChannelType.GROUP -> groupSubscriptionMonitor
        ChannelType.FORUM -> forumSubscriptionMonitor
        ChannelType.FEED -> feedSubscriptionMonitor
    }?.get()?.hasStored() == true

    fun updateNotificationStatus(user: User, channel: StreamBase, mute: Boolean): Completable {
        return updateNotificationStatus(user, listOf(channel), mute)
    }


    fun updateNotificationStatus(user: User, channels: List<StreamBase>, mute: Boolean): Completable {
        val fields = channels
            .map { channel ->
                val type = ChannelUtils.channelType(channel)

                if (type != null) {
                    CrashHelper.log("Update notification status ${type.name}/${channel.id}")

                    val field = referenceFor(type)
                        .key
                        ?.let {
                            val path = user.uid + "_" + channel.id
                            "$it/$path/mute" to mute
                        }

                    field
                } else null
            }
            .filterNotNull()

        if (fields.isEmpty()) return Completable.complete()

        val ref = FireBaseManager.getBaseReference()
        return RxFbUtils.updateChildValues(ref, fields.associate { it })
    }


    fun getRemoteSubscription(id: String, channelType: ChannelType, userId: String): Single<Subscription> {
        val ref = referenceFor(channelType).child("${userId}_${id}")
        return RxFbUtils
            .observeSingleValueEvent(ref)
            .map {
                it.getValue(Subscription::class.java)?.also {
                    it.channelType = ChannelType.toCommonType(channelType)
                }
            }
    }

    fun getRemoteSubscription(base: StreamBase, user: User): Single<Subscription> {
        val type = ChannelUtils.channelType(base)

        if (type != null) {
            return getRemoteSubscription(base.id, type, user.uid)
        } else {
            return Single.error(Error("Invalid stream base"))
        }
    }

    fun getRemoteSubscriptions(base: StreamBase): Single<List<Subscription>> {
        val type = ChannelUtils.channelType(base)

        if (type != null) {
            val ref = referenceFor(type).orderByChild("groupId").equalTo(base.id)
            return RxFbUtils
                .observeSingleValueEvent(ref)
                .map {
                    it.children.map {
                        try {
                            it.getValue(Subscription::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
                        .filterNotNull()
                        .map {
                            it.also {
                                it.channelType = ChannelType.toCommonType(type)
                            }
                        }
                }
        } else {
            return Single.error(Error("Invalid stream base"))
        }
    }

    fun getRemoteSubscriptionUsers(base: StreamBase): Single<List<User>> {
        return getRemoteSubscriptions(base)
            .map {
                it.map { UserUtils.subscriptionToUser(it) }
            }
    }

    /**
     * The subscriptions the server made for the stream's admin when the stream was created.
     */
    fun automaticallySubscribeChannel(base: StreamBase, adminId: String?): Single<List<Subscription>> =
            getRemoteSubscriptions(base).map { subscriptions -> subscriptions.filter { it.userId == adminId } }

    /**
     * Records in the log which added users were told about the stream.
     */
    fun checkPush(users: List<User>, name: String?) {
        CrashHelper.log("Added ${users.size} users to $name")
    }

    fun subscribeUser(base: StreamBase, user: User, inviterId: String? = null, parent: StreamBase? = null): Completable {
        return subscribeUsers(base, listOf(user), inviterId, parent)
    }

    fun subscribeUsers(base: StreamBase, users: List<User>, inviterId: String? = null, parent: StreamBase? = null): Completable {
        if (users.isEmpty()) return Completable.complete()

        val type = ChannelUtils.channelType(base)
        if (type != null) {
            return users
                .let {
                    val channelUserType = ChannelUtils.channelUserType(base)?.let { userType ->
                        type to userType
                    }

                    it to channelUserType
                }
                .let { data ->
                    val time = Date()

                    data.first
                        .mapIndexed { index, user ->
                            Subscription().also {
                                if (data.second != null) {
                                    val userChannelType = data.second!!.second
                                    val groupChannelType = data.second!!.first

                                    if (groupChannelType != userChannelType) {
                                        it.userGroupType = ChannelType.toCommonType(userChannelType)
                                        if (userChannelType == ChannelType.FEED || ChannelUtils.flavourIsFeed(parent)) {
                                            it.feedId = parent?.id
                                        }
                                    }
                                }
                                // Offset each join time by the index to keep the order of the users
                                it.joinedAt = DateTimeHelper.getTimeInUTC(Date(time.time + index))
                                it.groupId = base.id
                                it.userId = user.uid
                                it.id = "${it.userId}_${it.groupId}"

                                if (inviterId != user.uid) {
                                    it.inviterId = inviterId
                                }

                                when (data.second?.second ?: type) {
                                    ChannelType.FORUM -> {
                                        it.isMute = false
                                        it.name = user.userName
                                        it.thumb = user.forumImage
                                        it.thumb64 = user.forumThumb64
                                    }
                                    ChannelType.FEED -> {
                                        it.isMute = true
                                        it.name = user.feedName
                                        it.thumb = user.feedImage
                                        it.thumb64 = user.feedThumb64
                                    }
                                    ChannelType.GROUP -> {
                                        it.isMute = false
                                        it.name = user.firstName
                                        it.thumb = user.profileImage
                                        it.thumb64 = user.profileThumb64
                                    }
                                }
                                it.source = "android"

                                CrashHelper.log("Subscribe user for ${type.name}: ${it.id}")
                            }
                        }
                }
                .map {
                    RxFbUtils.setValue(referenceFor(type).child(it.id), it)
                }
                .let {
                    Completable.concat(it)
                }
        } else {
            return Completable.error(Error("Invalid stream base"))
        }
    }


    fun unsubscribeUser(base: StreamBase, user: User): Completable {
        return unsubscribeUsers(base, listOf(user))
    }

    fun unsubscribeUser(channelId: String, channelType: ChannelType, user: User): Completable {
        return unsubscribeUsers(channelId, channelType, listOf(user))
    }

    fun unsubscribeUsers(base: StreamBase, users: List<User>): Completable {
        val type = ChannelUtils.channelType(base)
        if (type != null) {
            return unsubscribeUsers(base.id, type, users)
        } else {
            return Completable.error(Error("Invalid stream base"))
        }
    }

    fun unsubscribeUsers(channelId: String, channelType: ChannelType, users: List<User>): Completable {
        if (users.isEmpty()) return Completable.complete()

        return users
            .map {
                it.uid + "_" + channelId
            }
            .map {
                CrashHelper.log("UnSubscribe user for ${channelType.name}: $it")
                it
            }
            .map {
                RxFbUtils.setValue(referenceFor(channelType).child(it), null)
            }
            .let {
                Completable.merge(it)
            }
    }

    @Synchronized
    fun isActive(): Boolean {
        val toCheck = listOf(forumSubscriptionMonitor, feedSubscriptionMonitor, groupSubscriptionMonitor)
        return toCheck.all { it != null } && monitorHolder.state == Monitor.State.RESUMED
    }

    class SubscriptionMonitor(key: String, val uid: String, private val montype: Type, val type: ChannelType) : FPCMonitor<String, Subscription>(key) {
        init {
            if (montype == Type.GROUP) {
                dependManager = (
                    if (type != ChannelType.FEED) {
                        MonitorDependGroup(OnlineDepMan(), ProfileDepMan(type))
                    } else {
                        ProfileDepMan(type)
                    }
                )
            }
        }

        enum class Type {
            USER,
            GROUP
        }

        override fun hashFor(entry: Subscription): String = entry.hash0

        override fun release() {
            super.release()
            Log.d("SHManager", "SHSubscriptionManager $key $montype RELEASE")
        }

        override fun resume() {
            super.resume()
            setup()
        }

        private fun setup() {
            val ref = referenceFor(type)
            val request = if (montype == Type.USER) {
                FirebasePagingCoordinator.Request.ChildEqual(ref, "userId", uid)
            } else {
                FirebasePagingCoordinator.Request.ChildEqual(ref, "groupId", uid)
            }

            val coordinator = FirebasePagingCoordinator(MonitorExecutor.getExecutor())
            bind(coordinator, request)
        }

        private class OnlineDepMan : CollectionDependManagerCoordinator<String, Subscription, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                return SHOnlineManager.watchForUser(key, true).setParkDelay(10_000)
            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Subscription>) = record.value?.userId
            override fun mergeRecord(record: CollectionMonitor.Record<String, Subscription>, depend: Any?, mutate: Boolean): CollectionMonitor.Record<String, Subscription>? {
                val onlineInfo = depend as? SHOnlineManager.OnlineInfo
                val target = record.value

                var newValue = record

                if (target != null) {
                    val newOnline = onlineInfo?.online ?: false
                    if (newOnline == target.isOnline) return null

                    if (!mutate) newValue = newValue.copyWith(target.copy())
                    newValue.value?.isOnline = newOnline

                    return newValue
                }

                return null
            }
        }

        private class ProfileDepMan(val type: ChannelType) : CollectionDependManagerCoordinator<String, Subscription, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? = when {
                SHProfileManager.checkIfSelf(key) -> SHUserManager.copyCurrentUserMonitor()
                else -> SHProfileManager.watchForUser(key, true).setParkDelay(10_000)
            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Subscription>) = record.value?.userId
            override fun mergeRecord(record: CollectionMonitor.Record<String, Subscription>, depend: Any?, mutate: Boolean): CollectionMonitor.Record<String, Subscription>? {
                val user = depend as? User
                val target = record.value

                if (user != null && target != null) {
                    val type = target.userGroupType?.let { ChannelType.fromCommonType(it) } ?: type
                    val uType = UserUtils.getUserChannelData(user, type)

                    val newThumb = StringUtils.optimizeUrl(uType.image)
                    val equal = (target.name == uType.name)
                            && target.thumb == newThumb
                            && target.thumb64 == uType.thumb64
                            && target.feedId == user.feedId

                    if (!equal) {
                        var newValue = record
                        if (!mutate) newValue = newValue.copyWith(target.copy())

                        if (uType.name.isNotEmpty()) newValue.value?.name = uType.name
                        newValue.value?.thumb = newThumb
                        newValue.value?.thumb64 = uType.thumb64
                        newValue.value?.feedId = user.feedId

                        return newValue
                    }
                }

                return null
            }
        }

        override fun push(e: Monitor.Event<out CollectionMonitor.Record<String, Subscription>>) {
            e.let {
                @Suppress("unchecked_cast")
                (it.value as CollectionMonitor.Record<String, Subscription>?)?.value
            }?.prepare()

            super.push(e)
        }

        override fun getLocal(): Observable<List<Pair<String, Subscription>>> {
            val dao = SubscriptionDataAccess.getSubscriptionDao()
            return Observable.fromCallable {
                when(montype) {
                    Type.USER -> dao.findByUserId(ChannelType.toCommonType(type), uid)
                    Type.GROUP -> dao.findByGroupId(ChannelType.toCommonType(type), uid)
                }
                .map {
                    it.id to it
                }
            }
        }

        override fun removeLocals(entries: List<Pair<String, Subscription>>): Observable<List<Pair<String, Subscription>>> {
            val dao = SubscriptionDataAccess.getSubscriptionDao()
            return Observable.fromCallable {
                dao.deleteAll(entries.map { it.second })
                entries
            }
                .subscribeOn(MonitorExecutor.getScheduler())
        }

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Subscription, Boolean>>> {
            val dao = SubscriptionDataAccess.getSubscriptionDao()
            return Observable.fromCallable {
                val update =
                    snapshots
                        .mapNotNull { snap ->
                            val s = try {
                                snap.getValue(Subscription::class.java)
                            } catch (ex: Exception) { null }

                            s?.also {
                                it.hash0 = getHash(snap)
                                it.channelType = ChannelType.toCommonType(type)
                            }
                        }

                val sizes = dao.upsertAll(update)

                sizes.mapIndexed { index, res -> Triple(update[index].id, update[index], res >= 0) }
            }
        }
    }
}
