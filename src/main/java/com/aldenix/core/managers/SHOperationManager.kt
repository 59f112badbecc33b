/*
 * Runs the app's user-facing chat operations as RxJava streams built on the cached current user
 * and the channel, subscription, user, push, seen-reader and reads managers. Most public methods
 * first read the cached user and return an error stream with "No user" when none is cached. They
 * then chain remote writes with andThen, so each step starts only after the previous one
 * completes. Channel and dialog creation stamp the StreamBase with admin, time and platform
 * fields, write the channel, subscribe the members and then sync the local messagesEnabled flag
 * with the remote subscription. Dialog ids are built the same way from sorted uids, so lookup and
 * creation agree on one id.
 */
package com.aldenix.core.managers

import android.net.Uri

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.AuthManagerFirebase
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.ChannelDataAccess
import com.aldenix.core.db.dataAccess.FeedDataAccess
import com.aldenix.core.db.dataAccess.ForumDataAccess
import com.aldenix.core.db.dataAccess.LikesDataAccess
import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.db.dataAccess.ReadsDataAccess
import com.aldenix.core.db.dataAccess.SeenReaderDataAccess
import com.aldenix.core.db.dataAccess.SubscriptionDataAccess
import com.aldenix.core.db.dataAccess.UserDataAccess
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.helper.UUIDUtil
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Likes
import com.aldenix.core.model.Message
import com.aldenix.core.model.SeenReader
import com.aldenix.core.model.User
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; every operation reads the current user from SHUserManager each time
 * it is called.
 */
object SHOperationManager {

    /**
     * Returns the object itself so Java callers can reach the same instance.
     */
    @JvmStatic
    fun getInstance() = this

    fun createChannel(streamBase: StreamBase): Completable {
        // Passes no extra users and forceGroup true, so this path never produces a dialog.
        return createChannelWithUsers(streamBase, listOf(), null, true)
    }

    fun createChannelWithUsers(streamBase: StreamBase, users: List<User>, forceGroup: Boolean): Completable {
        return createChannelWithUsers(streamBase, users, null, forceGroup)
    }

    /**
     * The current user is always first in allUsers. With forceGroup false, a GROUP channel whose
     * allUsers has exactly two entries becomes a dialog. For example, users=[B] gives [me, B],
     * size 2, so createDialog runs. Otherwise createChannel runs with the whole list.
     */
    fun createChannelWithUsers(streamBase: StreamBase, users: List<User>, parent: StreamBase?, forceGroup: Boolean): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))

        val channelType = ChannelUtils.channelType(streamBase)
        val allUsers = listOf(user).plus(users)

        // The creation time comes from the clock manager's offset-adjusted date, not the raw
        // device clock.
        streamBase.createdAt = DateTimeHelper.getTimeInUTC(SHClockManager.getInstance().getCurrentDateWithOffset())
        streamBase.adminId = user.uid

        if(streamBase is Forum) {
            // adminFeedId is copied only when both the forum and the current user have a non-blank
            // feedId.
            if(!streamBase.feedId.isNullOrBlank() && !user.feedId.isNullOrBlank()) {
                streamBase.adminFeedId = user.feedId
            }
        }

        streamBase.platform = "android"
        // userGroupType is set only when ChannelUtils yields a type for the parent; otherwise the
        // field keeps its existing value.
        ChannelUtils.channelType(parent)?.let { streamBase.userGroupType = ChannelType.toCommonType(it) }
        // The admin's display name depends on the channel type: first name for GROUP, user name
        // for FORUM, feed name for FEED. Any other type, or no type at all, gives an empty string.
        streamBase.adminName = channelType?.let {
            when(it) {
                ChannelType.GROUP -> user.firstName
                ChannelType.FORUM -> user.userName
                ChannelType.FEED -> user.feedName
                else -> ""
            }
        } ?: ""

        return if(!forceGroup && channelType == ChannelType.GROUP && allUsers.size == 2) {
            createDialog(streamBase as Channel, allUsers, parent)
        }
        else {
            createChannel(streamBase, allUsers, parent)
        }
    }

    fun updateNotificationStatus(streamBase: StreamBase, mute: Boolean): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHSubscriptionManager.updateNotificationStatus(user, streamBase, mute)
    }

    fun updateNotificationStatus(streamBases: List<StreamBase>, mute: Boolean): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHSubscriptionManager.updateNotificationStatus(user, streamBases, mute)
    }

    /**
     * Subscribes the current user first. It then fires the "user has joined" message with both
     * results ignored, so a failure there never fails the join. Last it reads the remote
     * subscription; errors in that read are swallowed, so the Completable still finishes.
     */
    fun joinChannel(streamBase: StreamBase): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHSubscriptionManager.subscribeUser(streamBase, user).doOnComplete {
            SHOnlineManager.sendUserHasJoinedMessageIfNeeded(streamBase).subscribe({},{})
        }.andThen(
            SHSubscriptionManager.getRemoteSubscription(streamBase, user).doOnSuccess {
                // When the local messages flag disagrees with the remote subscription, the local
                // messagesEnabled field is reset to null.
                if(streamBase.messagesEnabledV2() != it?.messagesEnabled) {
                    streamBase.messagesEnabled = null
                }
            }
            .ignoreElement()
            .onErrorComplete()
        )
    }

    fun leaveChannel(streamBase: StreamBase): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHSubscriptionManager.unsubscribeUser(streamBase, user)
    }

    /**
     * Assigns a fresh UUID before writing, so each call creates a new channel record. Single.defer
     * delays automaticallySubscribeChannel until the channel write has completed; without it, the
     * call would run while the chain is being built. The admin's push subscription step is capped
     * at 10 seconds and its errors are ignored, so a push failure never blocks member
     * subscription.
     */
    private fun createChannel(streamBase: StreamBase, users: List<User>, parent: StreamBase?): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        streamBase.id = UUIDUtil.getUUID()

        return SHChannelManager.createChannel(streamBase).andThen(
            Single.defer {
                SHSubscriptionManager.getInstance().automaticallySubscribeChannel(streamBase, streamBase.adminId)
            }
            .flatMapCompletable {
                SHPushNotificationsManager.updateChannelSubscription(streamBase, it)
            }
            .timeout(10, TimeUnit.SECONDS)
            .onErrorComplete()
        ).andThen(
            SHSubscriptionManager.getInstance().subscribeUsers(streamBase, users, user.uid, parent)
        ).andThen(
            SHSubscriptionManager.getRemoteSubscription(streamBase, user).doOnSuccess {
                if(streamBase.messagesEnabledV2() != it?.messagesEnabled) {
                    streamBase.messagesEnabled = null
                }
            }
            .ignoreElement()
            .onErrorComplete()
        )
    }

    /**
     * toSingle turns a user that can't be found into an error rather than an empty result.
     */
    fun getDialogWith(userId: String, parent: StreamBase?, flavour: String? = null, flavourHint: String? = null): Maybe<StreamBase> {
        return SHUserManager.getUser(userId).toSingle().flatMapMaybe { user -> getDialogWith(user, parent, flavour, flavourHint) }
    }

    fun getOrCreateDialogWith(userId: String, parent: StreamBase?, flavour: String? = null, flavourHint: String? = null): Single<StreamBase> {
        return SHUserManager.getUser(userId).toSingle().flatMap { user -> getOrCreateDialogWith(user, parent, flavour, flavourHint) }
    }

    /**
     * The channel type is left out of the id when the parent is a GROUP, which matches
     * createDialog, where a GROUP parent or no parent also adds no type. The call fails with
     * "Oops" when no id can be built, that is when there is no cached user or the user is the
     * current user.
     */
    fun getDialogWith(user: User, parent: StreamBase?, flavour: String? = null, flavourHint: String? = null): Maybe<StreamBase> {
        val chType = ChannelUtils.channelType(parent)
        val dialogId = getDialogIdWith(user, if (chType == ChannelType.GROUP) null else chType, flavour) ?: return Maybe.error(Error("Oops"))
        return SHChannelManager.getInstance().getChannel(dialogId, ChannelType.GROUP).flatMap {
            // Walks the null chain: if removedUsers is null the result is null, which is not
            // false, so the dialog is emitted. If the current uid is contained, the check gives
            // false and the result is empty. If it is not contained, the dialog is emitted.
            if(it.removedUsers?.contains(SHUserManager.getCurrentUid())?.not() != false) {
                Maybe.just(it as StreamBase)
            }
            else {
                Maybe.empty()
            }
        }
    }

    /**
     * Creates a dialog only when the lookup completes empty; a lookup error propagates and nothing
     * is created. Single.defer builds the new Channel only in that empty case. The new dialog
     * takes flavour, or flavourHint when flavour is null, and lists the cached user together with
     * the other user.
     */
    fun getOrCreateDialogWith(user: User, parent: StreamBase?, flavour: String? = null, flavourHint: String? = null): Single<StreamBase> {
        return getDialogWith(user, parent, flavour, flavourHint).switchIfEmpty(
                Single.defer {
                    val dialog = Channel()
                    dialog.flavour = flavour ?: flavourHint
                    createDialog(dialog, listOfNotNull(SHUserManager.getCachedUser(), user), parent).toSingleDefault(dialog as StreamBase)
                })
    }

    /**
     * Returns null when there is no cached user or when userId is the current user's own uid.
     * Sorting the two uids makes the id the same whichever side asks. For example, current "u2",
     * other "u1", flavour "x" and no type give "d_x_u1_u2".
     */
    fun getDialogIdWith(userId: String, userChannelType: ChannelType? = null, flavour: String? = null): String? {
        val user = SHUserManager.getCachedUser() ?: return null
        if (user.uid == userId) {
            return null
        }
        var id = "d_"
        if (userChannelType != null) {
            id += "${ChannelType.toCommonType(userChannelType)}_"
        }
        if (!flavour.isNullOrBlank()) {
            id += "${flavour}_"
        }
        id += uidJoinedListStrings(listOf(userId, user.uid))
        return id
    }

    fun getDialogIdWith(user: User, userChannelType: ChannelType? = null, flavour: String? = null): String? {
        return getDialogIdWith(user.uid, userChannelType, flavour)
    }

    private fun uidJoinedList(users: List<User>) = uidJoinedListStrings(users.map { it.uid })
    private fun uidJoinedListStrings(users: List<String>) = users.sorted().joinToString("_")
    /**
     * Display names for the given channel type, sorted and joined with ", ".
     */
    private fun namesJoinedList(users: List<User>, channelType: ChannelType) = users.map { UserUtils.getUserChannelData(it, channelType).name }.sorted().joinToString(", ")

    /**
     * Builds the id from every user's uid with the same prefix, type and flavour rules as
     * getDialogIdWith. For the usual two users the two ids therefore match, and creating the same
     * dialog again targets the same channel id. After the write, the subscriptions and the
     * messagesEnabled sync, it asks for push notifications to users not listed in removedUsers.
     */
    private fun createDialog(channel: Channel, users: List<User>, parent: StreamBase?): Completable {
        // A parent with no resolvable type, or no parent, is treated as GROUP, so no type segment
        // is added to the id.
        val channelType = ChannelUtils.channelType(parent) ?: ChannelType.GROUP
        val current = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        var id = "d_"
        if (channelType != ChannelType.GROUP) {
            id += "${ChannelType.toCommonType(channelType)}_"
        }
        if (!channel.flavour.isNullOrBlank()) {
            id += "${channel.flavour}_"
        }
        id += uidJoinedList(users)
        channel.id = id
        channel.name = namesJoinedList(users, channelType)
        channel.adminName = UserUtils.getUserChannelData(current, channelType).name
        // Marks the channel as a dialog before it is written, so the stored record carries the
        // flag.
        channel.setIsDialog(true)

        return SHChannelManager.createChannel(channel).andThen(
            SHSubscriptionManager.subscribeUsers(channel, users, current.uid, parent)
        ).andThen(
            SHSubscriptionManager.getRemoteSubscription(channel, current).doOnSuccess {
                if(channel.messagesEnabledV2() != it?.messagesEnabled) {
                    channel.messagesEnabled = null
                }
            }
            .ignoreElement()
            .onErrorComplete()
        ).doOnComplete {
            val inform = users.filter {
                !(channel.removedUsers?.contains(it.uid) ?: false)
            }
            SHSubscriptionManager.getInstance().checkPush(inform, channel.name)
        }
    }

    /**
     * Creates the user, then runs CreateUserLocalInfoAction. toSingleDefault passes the user on so
     * the add-user message can follow. The English language is set only after that message step
     * completes.
     */
    fun createUser(user: User, name: String?, uri: Uri?): Completable {
        return SHUserManager.createUser(user, name, uri)
            .doOnComplete(CreateUserLocalInfoAction)
            .toSingleDefault(user)
            .flatMapCompletable {SHChannelManager.sendAddUserMessageIfNeeded(user)}
            .doOnComplete {
                SHLanguageManager.getInstance().setEnglishLanguageIfNeeded()
            }
    }

    /**
     * Saves the feed with its uploads and then updates its tags. After that it reloads the current
     * user's feed and refreshes its push subscription with an empty list; when no feed comes back,
     * the push step is skipped. The work runs on the background scheduler and completes on the
     * main thread.
     */
    fun updateFeed(feed: Feed): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHChannelManager.updateChannelSafe(feed, feed.uploads).toSingleDefault(feed).flatMap {
            if(it != null) {
                SHChannelManager.updateAllTags(it as StreamBase)
            } else {
                Single.just(feed)
            }
        }.flatMapCompletable {
            SHUserManager.getFeed(user).flatMapCompletable { feed ->
                if(feed != null) {
                    SHPushNotificationsManager.updateFeedSubscription(feed, emptyList())
                }
                else {
                    Completable.complete()
                }
            }
        }
        .subscribeOn(BackgroundExecutor.getScheduler())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fills in a new id, the current UTC time, the admin and the platform before the first write.
     * As in createChannel, the admin's auto-subscription and push update are deferred, capped at
     * 10 seconds and allowed to fail. CreateFeedSubscriptionFlow, a second push refresh and a tag
     * update then run in order, and the tag update's result is discarded.
     */
    fun createFeed(feed: Feed): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        feed.id = UUIDUtil.getUUID()
        feed.createdAt = DateTimeHelper.getCurrentTimeInUTC()
        feed.adminId = user.uid
        feed.platform = "android"
        return SHChannelManager.createChannel(feed).andThen(
                Single.defer {
                    SHSubscriptionManager.getInstance().automaticallySubscribeChannel(feed, feed.adminId)
                }
                .flatMapCompletable {
                    SHPushNotificationsManager.updateFeedSubscription(feed,it)
                }
                .timeout(10, TimeUnit.SECONDS)
                .onErrorComplete()
                )
                .toSingleDefault(feed)
            .flatMapCompletable {
                Completable.wrap(CreateFeedSubscriptionFlow(it, user).apply(it)).andThen(
                        SHPushNotificationsManager.updateFeedSubscription(feed,emptyList())
                ).andThen(SHChannelManager.updateAllTags(it as StreamBase)).ignoreElement()
        }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the user from the remote store rather than the cache. If that user has a feedId, the
     * feed channel's adminId is cleared to an empty string. Feed subscriptions are reset in every
     * case, after the channel update when there is one.
     */
    fun removeFeed(): Completable {
        return SHUserManager.getRemoteUser(SHUserManager.getCurrentUid()).flatMapCompletable { user ->
            val feed = user.feedId
            if(feed != null) {
                SHChannelManager.updateChannel(
                        feed,
                        ChannelType.FEED,
                        mapOf(
                                Pair("adminId","")
                        )

                )
            }
            else {
                Completable.complete()
            }
        }
                .andThen(SHSubscriptionManager.resetSubscriptions(ChannelType.FEED))
                .subscribeOn(BackgroundExecutor.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Removes the channel first and unsubscribes the current user only after the removal succeeds.
     */
    fun removeChannel(base: StreamBase): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHChannelManager.getInstance().removeChannel(base)
                .andThen(SHSubscriptionManager.getInstance().unsubscribeUser(base, user))
    }

    fun updateProfile(channelType: ChannelType, name: String?, uri: Uri?): Single<User> {
        return updateProfile(channelType, name, uri, false)
    }

    /**
     * GROUP and FORUM only update the profile. For FEED the feed channel's name is also rewritten
     * when a name is given or nullAsRemove is true. A null name with nullAsRemove writes "" to the
     * channel name. The updated user is emitted either way.
     */
    fun updateProfile(channelType: ChannelType, name: String?, uri: Uri?, nullAsRemove: Boolean): Single<User> {
        val user = SHUserManager.getCachedUser() ?: return Single.error(Error("No user"))
        return when(channelType) {
            ChannelType.GROUP, ChannelType.FORUM -> SHUserManager.updateProfile(user, channelType, name, uri, nullAsRemove)
            ChannelType.FEED -> SHUserManager.updateProfile(user, channelType, name, uri, nullAsRemove).flatMap { usr ->
                val feedId = usr.feedId
                if(feedId != null && (name != null || nullAsRemove)) {
                    SHChannelManager.updateChannel(feedId, channelType, mapOf(Pair("name", name ?: ""))).toSingleDefault(usr)
                }
                else {
                    Single.just(usr)
                }
            }
        }.subscribeOn(BackgroundExecutor.getScheduler()).observeOn(AndroidSchedulers.mainThread())
    }

    fun likeMessage(tweet: Message): Single<Likes> {
        val user = SHUserManager.getCachedUser() ?: return Single.error(Error("No user"))
        return SHLikesManager.like(user, tweet)
    }

    fun dislikeMessage(tweet: Message): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        return SHLikesManager.dislike(user, tweet)
    }

    /**
     * Counts the local subscription rows for this chat and user on the background scheduler.
     * Unread is incremented only when at least one row exists, so chats the user is not subscribed
     * to are never touched. Both database calls stay on the background scheduler; completion is
     * delivered on the main thread.
     */
    fun increaseUnreadFallback(chatId: String): Completable {
        val uid = SHUserManager.getCurrentUid()
        val subscriptionDao = SubscriptionDataAccess.getSubscriptionDao()
        return Single.fromCallable {
            subscriptionDao.getSubscriptionCount(chatId, uid) > 0
        }
        .subscribeOn(BackgroundExecutor.getScheduler())
        .observeOn(BackgroundExecutor.getScheduler())
        .doOnSuccess {
            if (it) {
                subscriptionDao.incrementUnread(uid, chatId)
            }
        }
        .ignoreElement()
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * mergeArray runs all nine table deletions at once and completes when all have finished; the
     * first error fails the combined Completable.
     */
    fun deleteLocalData(): Completable {
        return Completable.mergeArray(
                ChannelDataAccess.getChannelDao().deleteAll(),
                ForumDataAccess.getForumDao().deleteAll(),
                FeedDataAccess.getFeedDao().deleteAll(),
                MessageDataAccess.getMessageDao().deleteAll(),
                SubscriptionDataAccess.getSubscriptionDao().deleteAll(),
                LikesDataAccess.getLikesDao().deleteAll(),
                UserDataAccess.getUserDao().deleteAll(),
                SeenReaderDataAccess.getSeenReaderDao().deleteAll(),
                ReadsDataAccess.getReadsDao().deleteAll()
        )
        .subscribeOn(BackgroundExecutor.getScheduler())
        .observeOn(AndroidSchedulers.mainThread())
    }

    fun forwardMessage(msg: Message, toBase: StreamBase) = forwardMessage(msg, toBase, null, null)

    fun forwardMessage(msg: Message, toBase: StreamBase, fromBase: StreamBase?) = forwardMessage(msg, toBase, fromBase, null)

    /**
     * The source channel is fromBase when given; otherwise it is loaded by the message's streamId
     * and type, and a missing channel becomes an error through toSingle. The sender data matches
     * the target's user channel type, defaulting to GROUP.
     */
    internal fun forwardMessage(msg: Message, toBase: StreamBase, fromBase: StreamBase?, mergeInfo: MergeInfo?): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        val currentUserData = UserUtils.getUserChannelData(user, ChannelUtils.channelUserType(toBase) ?: ChannelType.GROUP)
        val baseChatSingle = fromBase?.let {
            Single.just(it)
        } ?: run {
            // Converts the message's stored group type back to a ChannelType for the lookup.
            SHChannelManager.getInstance().getChannel(msg.streamId, ChannelType.fromCommonType(msg.groupType)).toSingle()
        }
        return baseChatSingle.flatMapCompletable { fromChannel ->
            val currentDate = SHClockManager.getInstance().getCurrentDateWithOffset()
            val forwarded = MessageOperationsManager.getInstance().createForwardedMessage(
                msg,
                fromChannel,
                toBase,
                user,
                currentUserData,
                mergeInfo?.mergeId,
                mergeInfo?.date ?: currentDate
            )
            // The forwarded message is written locally first. Only a top-level forward, with
            // mergeInfo null, is sent; merged parts are just stored.
            val send = Single.fromCallable {
                MessageDataAccess.getMessageDao().updateOrInsert(forwarded)
                forwarded
            }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .flatMapCompletable {
                    if(mergeInfo == null) {
                        MessageOperationsManager.getInstance().fireMessageSend(it)
                    }
                    else {
                        Completable.complete()
                    }
                }
            // parts of a merged message are forwarded after it, linked to the new message id
            val merges = if(mergeInfo == null && msg.isMergedEntity()) {
                val info = MergeInfo(forwarded.id, currentDate)
                // Parts are forwarded with a non-null MergeInfo, so they neither send nor recurse
                // further. Completable.concat forwards them one at a time in the order the DAO
                // returns them.
                Single.fromCallable {
                    MessageDataAccess.getMessageDao().getMergedMessages(msg.id)
                }
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .flatMapCompletable { parts ->
                        Completable.concat(parts.map { forwardMessage(it, toBase, fromChannel, info) })
                    }
            }
            else {
                Completable.complete()
            }
            send.andThen(merges)
        }
    }

    /**
     * Unread counts per category; empty() gives all six as zero.
     */
    data class UnreadData(val group: Int, val forum: Int, val feedChannel: Int, val feedDirect: Int, val forumDirect: Int, val alerts: Int) {
        companion object {
            @JvmStatic
            fun empty() = UnreadData(0, 0, 0, 0, 0, 0)
        }
    }

    fun reportUser(userId: String, channel: StreamBase): Completable {
        return report(userId, channel, null)
    }

    /**
     * Fails at once when the message has no sender id, since a report needs a target user.
     */
    fun reportContent(msg: Message, channel: StreamBase): Completable {
        val fromID = msg.fromID
        if(fromID.isNullOrBlank()) {
            return Completable.error(Error("No target user Id"))
        }
        return report(fromID, channel, msg)
    }

    /**
     * The report key is reporterUid_targetUid, plus _messageId when a message is given, for
     * example "a_b_m1". A repeated report of the same user, or the same message, therefore
     * overwrites one node. ServerValue.TIMESTAMP is filled in by the Firebase server.
     */
    private fun report(userId: String, channel: StreamBase, msg: Message?): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))

        val id = if(msg?.id != null)
            user.uid + "_" + userId + "_" + msg.id
        else
            user.uid + "_" + userId
        CrashHelper.log("Report: $id")

        return RxFbUtils.setValue(
            FireBaseManager.returnReportBaseReference().child(id),
            hashMapOf(
                "id" to id,
                "userId" to user.uid,
                "targetUser" to userId,
                "channelId" to channel.id,
                "channelType" to channel.groupType,
                "messageId" to msg?.id,
                "tweetId" to msg?.tweet_id,
                "timestamp" to ServerValue.TIMESTAMP
            )
        )
    }

    /**
     * The seen-reader scheme is checked before the reads scheme; a type that uses neither reports
     * false.
     */
    fun checkIfMessageWasRead(channelId: String, channelType: ChannelType, messageId: String): Single<Boolean> {
        val user = SHUserManager.getCachedUser() ?: return Single.error(Error("No user"))

        if(SHSeenReaderManager.shouldUseFor(channelType)) {
            return SHSeenReaderManager.checkIfMessageWasRead(user.uid, channelId, null, messageId)
        }
        if(SHReadsManager.shouldUseFor(channelType)) {
            return SHReadsManager.checkIfMessageWasRead(user.uid, messageId)
        }
        return Single.just(false)
    }

    /**
     * Status packets are never marked read. Each scheme first checks locally stored records on the
     * background scheduler and writes remotely only when the message is not yet covered.
     */
    fun markMessageRead(msg: Message): Completable {
        if(msg.numType == PacketBase.TYPE_STATUS) {
            return Completable.complete()
        }

        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))
        if(msg.groupType != null) {
            val type = ChannelType.fromCommonType(msg.groupType)
            val uid = user.uid
            if(SHSeenReaderManager.shouldUseFor(type)) {
                val streamId = msg.streamId ?: return Completable.error(Error("No channel id"))
                val messageId = msg.tweet_id
                val date = msg.serverTimestampDate ?: return Completable.error(Error("Can't get a message date"))
                // No monitor for this stream and message means there is nothing to check against,
                // so the call completes without writing.
                val monitor = SHSeenReaderManager.getSeenReadersMonitor(streamId, messageId) ?: return Completable.complete()
                // The reader key joins the uid and the monitor's target with "_", and the stored
                // map is searched for that exact key.
                val readerId = uid + "_" + monitor.target

                // Already seen means the stored timestamp is at or after the message's server
                // time; a missing timestamp counts as 0. For example, stored 1000 with a message
                // at 900 skips the write, while a message at 1100 calls updateReader.
                return Single.fromCallable {
                    // true when the stored reader record already covers this message
                    monitor.getStoredMap { entries ->
                        entries.any { it.key == readerId && (it.value.value?.timestamp ?: 0L) >= date.time }
                    } as Boolean
                }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .flatMapCompletable { alreadySeen ->
                    if(alreadySeen) {
                        Completable.complete()
                    }
                    else {
                        SHSeenReaderManager.updateReader(uid, streamId, messageId, date)
                    }
                }
            }
            else if(SHReadsManager.shouldUseFor(type)) {
                if(msg.fromID == uid) {
                    // ignore my own messages
                    return Completable.complete()
                }

                val streamId = msg.streamId ?: return Completable.error(Error("No channel id"))
                // The reads scheme keys on the message id, while the seen-reader branch uses
                // tweet_id.
                val messageId = msg.id
                val readsId = SHReadsManager.getReadsId(uid, messageId)
                // Unlike the seen-reader branch, a missing reads monitor here is reported as an
                // error.
                val monitor = SHReadsManager.getUserReadsMonitor(type) ?: return Completable.error(Error("Failed to get reads"))

                return Single.fromCallable {
                    monitor.getStoredMap { entries ->
                        entries.any { it.key == readsId }
                    } as Boolean
                }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .flatMapCompletable { alreadyRead ->
                    if(alreadyRead) {
                        Completable.complete()
                    }
                    else {
                        SHReadsManager.markAsRead(uid, streamId, messageId, type)
                    }
                }
            }
            // Reached when the type uses neither scheme; nothing is written.
            return Completable.complete()
        }
        // A message without a groupType can't be mapped to a scheme and completes without writing.
        return Completable.complete()
    }

    /**
     * Computes the count synchronously from stored records; it returns 0 when there is no cached
     * user or the message has no server date.
     */
    fun checkMessageReads(monitor: SHSeenReaderManager.SeenReaderMonitor, msg: Message): Int {
        val user = SHUserManager.getCachedUser()
        val msgDate = msg.serverTimestampDate
        return if(user != null && msgDate != null) {
            monitor.getStoredMap {
                getReads(it, msgDate, user)
            } as Int
        }
        else 0
    }

    /**
     * Recomputes the read count with getReads on every event from the monitor, so subscribers see
     * it change as readers arrive.
     */
    fun bindToMessageReads(monitor: SHSeenReaderManager.SeenReaderMonitor, msg: Message): Observable<Int> {
        val user = SHUserManager.getCachedUser() ?: return Observable.error(Error("No user"))
        val msgDate = msg.serverTimestampDate ?: return Observable.error(Error("Can't get a message date"))

        return monitor.getEventMappedCollectionSource {
            getReads(it, msgDate, user)
        }
    }

    /**
     * Deletes the remote user, then the local tables, then the local database, all on the
     * background scheduler. The cached user is cleared and Firebase signs out only after every
     * step succeeds, so a failure leaves the user signed in.
     */
    fun removeAccount(): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))

        return SHUserManager.deleteUser(user)
                .andThen(deleteLocalData()).andThen(SHUserManager.clearLocalDatabase())
                .subscribeOn(BackgroundExecutor.getScheduler()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    SHUserManager.clearUser(user.uid)
                    AuthManagerFirebase.getInstance().signOut()
                }
    }

    fun logOut(): Completable {
        val user = SHUserManager.getCachedUser()
        // With no cached user, it clears any user stored under the Firebase auth uid and signs out
        // right away, without remote cleanup.
        if(user == null) {
            val uid = FirebaseAuth.getInstance().uid
            if(uid != null) {
                SHUserManager.getInstance().clearUser(uid)
            }
            AuthManagerFirebase.getInstance().signOut()
            return Completable.complete()
        }

        // Clearing the token and disconnecting run in parallel, together capped at 10 seconds with
        // errors ignored, so a network failure never blocks logout. Clearing the local database is
        // not guarded, and its failure skips the sign-out.
        return Completable.mergeArray(
            SHUserManager.updateToken(user, null),
            SHOnlineManager.disconnectUser()
        ).timeout(10, TimeUnit.SECONDS).onErrorComplete().andThen(SHUserManager.clearLocalDatabase()).doOnComplete {
            SHUserManager.clearUser(user.uid)
            AuthManagerFirebase.getInstance().signOut()
        }
    }

    /**
     * A null userChannelType falls back to channelType. Errors are recorded and swallowed, so
     * typing updates never fail the caller.
     */
    fun updateTyping(channelType: ChannelType, userChannelType: ChannelType?, chatId: String, messageId: String?, hint: String?): Completable {
        val user = SHUserManager.getCachedUser() ?: return Completable.error(Error("No user"))

        return SHTypingManager.updateTyping(user, channelType, userChannelType ?: channelType, chatId, messageId, hint).onErrorResumeNext {
            CrashHelper.recordException(it)
            Completable.complete()
        }
    }

    /**
     * Returns empty for a null uri. A channel link is tried first, then an invite link, which is
     * resolved remotely. When neither matches, the result is an IllegalArgumentException error.
     * The triple's first two values locate the channel, and its third is passed along with the
     * channel. The result is empty when the current user is in the channel's removedUsers.
     */
    fun resolveDynamicLink(uri: Uri?): Maybe<Pair<StreamBase, String?>> {
        if(uri == null) {
            return Maybe.empty()
        }

        val chInfo = SHDynamicLinkManager.getInstance().checkChannelLink(uri)
        var single = if(SHDynamicLinkManager.getInstance().checkChannelLink(uri) != null) Single.just(chInfo!!) else null

        if(single == null) {
            val inviteId = SHDynamicLinkManager.getInstance().checkInviteLink(uri)
            if(inviteId != null ) {
                single = SHDynamicLinkManager.getInstance().resolveInvite(inviteId)
            }
        }
        return (single ?: Single.error(IllegalArgumentException())).flatMapMaybe {
            SHChannelManager.getInstance().getChannel(it.first, it.second).flatMap { channel ->
                if(channel.removedUsers?.contains(SHUserManager.getCurrentUid()) != true) {
                    Maybe.just(Pair<StreamBase, String?>(channel, it.third))
                }
                else {
                    Maybe.empty()
                }
            }
        }
    }

    /**
     * Clears the stored invite first and then writes null link fields to the channel.
     */
    fun deleteDynamicLink(streamBase: StreamBase): Completable {
        return SHDynamicLinkManager.getInstance().clearInvite(streamBase.id).andThen(SHChannelManager.getInstance().updateInviteLink(streamBase, null, null))
    }

    /**
     * Clears any existing invite before generating a new one, then stores the generated first
     * value and the second value's string form on the channel.
     */
    fun createDynamicLink(streamBase: StreamBase): Completable {
        return SHDynamicLinkManager.getInstance().clearInvite(streamBase.id).andThen(
                SHDynamicLinkManager.getInstance().generateInvite(streamBase).flatMapCompletable {
                    SHChannelManager.getInstance().updateInviteLink(streamBase, it.first, it.second.toString())
                }
        )
    }

    /**
     * Links forwarded parts to the id of their forwarded parent and carries the date they share.
     */
    internal data class MergeInfo(val mergeId: String, val date: Date)

    /**
     * Counts records with a value that belong to other users and have a timestamp at or after the
     * message time. For example, a message at 1000 with readers self at 1200, B at 1100 and C at
     * 900 gives 1.
     */
    internal fun getReads(set: Set<Map.Entry<String, CollectionMonitor.Record<String, SeenReader>>>, date: Date, user: User): Int {
        val reads = set.mapNotNull { it.value.value }.filter {
            it.userId != user.uid && it.timestamp >= date.time
        }
        return reads.size
    }
}
