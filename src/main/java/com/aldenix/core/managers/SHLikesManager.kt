/*
 * Keeps live, paged collections of like records for one user and for single messages, and writes
 * likes and unlikes to Firebase. Each LikesMonitor picks one of two database references by its
 * isNew flag and filters it by user or message id. It merges remote snapshots into the local likes
 * table and fills each record's user name and thumbnail from the liker's profile monitor. like and
 * dislike first push an adjusted copy of the message into the local message store, then write or
 * remove the like node, and reload the unchanged message if the write fails. A per-id in-progress
 * set rejects a second like or dislike on the same id until the first write terminates.
 */
package com.aldenix.core.managers

import android.os.SystemClock

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.LikesDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Likes
import com.aldenix.core.model.Message
import com.aldenix.core.model.User
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

object SHLikesManager {
    /**
     * Holds the signed-in user's two monitors, keyed by user id, ":" and the isNew flag, e.g.
     * "u1:false" and "u1:true", so both can sit side by side.
     */
    private val userMonitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Likes>>()
    /**
     * Holds per-message monitors keyed by message id plus ":new" or ":old".
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Likes>>()

    /**
     * Kept so releaseUserLikes can close them; getUserLikesMonitor reads the isNew=false one and
     * getMessageLikesMonitor the isNew=true one.
     */
    private var userMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Likes>, LikesMonitor>? = null
    private var userMessagesMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Likes>, LikesMonitor>? = null

    @JvmStatic
    fun getInstance(): SHLikesManager {
        // Returns the object itself so Java callers can reach the singleton through getInstance.
        return this
    }

    private fun watchForUserLikesP(userId: String, isNew: Boolean): MonitorStore.Reference<String, CollectionMonitor.Record<String, Likes>, LikesMonitor> {
        // The factory receives the store key as it and passes it on as the monitor's own key.
        return userMonitorHolder.get(userId + ":" + isNew)  { LikesMonitor(it, userId, LikesMonitor.Type.USER, isNew) }
    }

    fun watchForUserLikes(userId: String) {
        // Releasing first means switching users leaves none of the previous user's references held
        // here.
        releaseUserLikes()
        userMonitor = watchForUserLikesP(userId, false)
        userMessagesMonitor = watchForUserLikesP(userId, true)
    }

    fun releaseUserLikes() {
        userMonitor?.run {
            close()
            userMonitor = null
        }
        userMessagesMonitor?.run {
            close()
            userMessagesMonitor = null
        }
        userMonitorHolder.clear()
    }

    fun getUserLikesMonitor(): LikesMonitor? {
        // Null before watchForUserLikes runs and after releaseUserLikes.
        return userMonitor?.get()
    }

    fun getMessageLikesMonitor(): LikesMonitor? {
        return userMessagesMonitor?.get()
    }

    /**
     * Single-field holder returned by the Wrap variants of the message watchers.
     */
    class LikesMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Likes>, LikesMonitor>)

    /**
     * One paged collection of likes keyed by like id; uid is a user id for USER and a message id
     * for TWEET, and isNew chooses both the remote reference and the local partition.
     */
    class LikesMonitor(
            key: String,
            val uid: String,
            val type: Type,
            private val isNew: Boolean): FPCMonitor<String, Likes>(key) {

        init {
            // ProfileDepMan joins each record with the user data of its liker.
            dependManager = (ProfileDepMan())
        }

        override fun resume() {
            super.resume()
            // A fresh FirebasePagingCoordinator is bound on every resume, after the base class has
            // resumed.
            setup()
        }

        override fun hashFor(entry: Likes): String {
            // The snapshot hash stored by mapSnapshots serves as the entry's hash.
            return entry.hash0
        }

        private fun setup() {
            val ref = if (isNew) { FireBaseManager.getMessageLikesRef() }
            else { FireBaseManager.returnLikeDataBaseReference() }

            // TWEET matches tweet_id and USER matches user_id, both against uid.
            val equal = when(type) {
                Type.TWEET -> FirebasePagingCoordinator.Request.ChildEqual(ref, "tweet_id", uid)
                Type.USER -> FirebasePagingCoordinator.Request.ChildEqual(ref, "user_id", uid)
            }
            bind(FirebasePagingCoordinator(MonitorExecutor.getExecutor()), equal)
        }

        override fun getLocal(): Observable<List<Pair<String, Likes>>> {
            val dao = LikesDataAccess.getLikesDao()
            val isNew = isNew
            // Local rows come from the same isNew partition as the remote query, each paired with
            // its id as key.
            return Observable.fromCallable {
                val all = when(type) {
                    Type.USER -> dao.findByUserId(uid, isNew)
                    Type.TWEET -> dao.findByTweetId(uid, isNew)
                }
                all.map { Pair(it.id, it) }
            }
        }

        override fun removeLocals(entries: List<Pair<String, Likes>>): Observable<List<Pair<String, Likes>>> {
            val likesDao = LikesDataAccess.getLikesDao()
            return Observable.fromCallable {
                // Deletes the rows on the monitor scheduler and passes the same list through
                // unchanged.
                likesDao.deleteAll(entries.map { it.second })
                entries
            }.subscribeOn(MonitorExecutor.getScheduler())
        }

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Likes, Boolean>>> {
            val likesDao = LikesDataAccess.getLikesDao()
            val isNew = isNew
            return Observable.fromCallable {
                val lst = snapshots.map {
                    var data: Likes? = null
                    // A snapshot that fails to convert leaves data null and is dropped by
                    // filterNotNull, so one bad node does not fail the batch.
                    try { data = it.getValue(Likes::class.java) }
                    catch (ex: Exception) { }
                    if (data != null) {
                        data.hash0 = it.getHash()
                        // newMode tags the row with its partition, the same flag getLocal filters
                        // on.
                        data.newMode = isNew
                        // Old feed likes carry only feed_id
                        if (data.channel_id == null && data.feed_id != null) {
                            // For example a node with feed_id "f1" and no channel_id is stored
                            // with channel_id "f1" and channel_type "feed".
                            data.channel_id = data.feed_id
                            data.channel_type = "feed"
                        }
                    }
                    data
                }.filterNotNull()
                // upsertAll yields one number per row in input order, so the index pairs each
                // result with its row; a value of zero or more gives true, a negative one false,
                // e.g. results [5, -1] for rows a, b give (a, true) and (b, false).
                val result = likesDao.upsertAll(lst).mapIndexed { index, l -> Triple(lst[index].id, lst[index], l >= 0) }
                result
            }
        }

        private class ProfileDepMan : CollectionDependManagerCoordinator<String, Likes, String>() {
            /**
             * The signed-in user's own id reuses a copy of the current user monitor; any other id
             * watches that profile with a park delay of 10000.
             */
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                if (SHProfileManager.checkIfSelf(key)) return SHUserManager.copyCurrentUserMonitor()
                return SHProfileManager.watchForUser(key, true).setParkDelay(10000)
            }

            /**
             * Returns null when depend is not a User or when name and thumbnail already match;
             * otherwise it sets both fields. With mutate false the change goes into a copy holding
             * a copied Likes, so the passed record stays as it was.
             */
            override fun mergeRecord(record: CollectionMonitor.Record<String, Likes>, depend: Any?, mutate: Boolean): CollectionMonitor.Record<String, Likes>? {
                val user = (depend as? User) ?: return null
                val value = record.value?.let {
                    // A missing channel_type falls back to "feed", the same default like and
                    // dislike use.
                    val channelType = ChannelType.fromCommonType(it.channel_type ?: "feed")
                    val cData = UserUtils.getUserChannelData(user, channelType)
                    val url = StringUtils.optimizeUrl(cData.image)
                    // The stored thumbnail is compared against the optimized image URL, so only a
                    // difference after optimizeUrl counts as a change.
                    if (it.user_name != cData.name || it.user_thumb != url) {
                        val record = if (mutate) record else record.copyWith(it.copy())
                        record.value?.user_name = cData.name
                        record.value?.user_thumb = url
                        record
                    } else null
                }
                return value
            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Likes>): String? {
                // Links each record to the profile of its user_id; a null value or user_id gives
                // null.
                return record.value?.user_id
            }
        }

        enum class Type { USER, TWEET }
    }

    fun getLikeId(user: User, message: Message): String {
        // User uid, underscore, message id, e.g. "u1_m9"; like and dislike derive the same id, so
        // a user has one like node per message under each reference.
        return "${user.uid}_${message.id}"
    }

    private val likeInProgress: MutableSet<String> = mutableSetOf()

    @Synchronized
    private fun checkLikeInProgress(id: String): Boolean {
        return likeInProgress.contains(id)
    }

    @Synchronized
    internal fun likeProgressUpdate(id: String, set: Boolean) {
        if (set) { likeInProgress += id }
        else { likeInProgress -= id }
    }

    fun like(user: User, tweet: Message): Single<Likes> {
        val type = ChannelType.fromCommonType(tweet.groupType ?: "feed")
        val s = UserUtils.getUserChannelData(user, type)

        val entry = Likes()
        val id = getLikeId(user, tweet)
        // A pending write for the same id is rejected at once, before any local change.
        if (checkLikeInProgress(id)) { return Single.error(Error("Like in progress")) }
        // Stamp for the optimistic reload; the rollback passes now + 1, a later stamp than the
        // optimistic one.
        val now = SystemClock.elapsedRealtimeNanos()
        entry.id = id
        entry.tweet_id = tweet.id

        var ref: DatabaseReference
        // Feed likes go to the older reference with feed_id; other channel types go to the
        // message-likes reference with channel_id and channel_type, the split the isNew monitors
        // read.
        if (type == ChannelType.FEED) {
            entry.feed_id = tweet.streamId
            entry.newMode = false
            ref = FireBaseManager.returnLikeDataBaseReference()
        } else {
            entry.channel_id = tweet.streamId
            entry.channel_type = ChannelType.toCommonType(type)
            entry.newMode = true
            ref = FireBaseManager.getMessageLikesRef()
        }

        entry.user_id = user.uid
        entry.user_name = s.name
        entry.user_thumb = s.image

        CrashHelper.log("Like $type ${tweet.streamId}: ${entry.id}")

        // Show the new count right away; the original message is restored on failure
        val message = tweet.copy().also { message -> message.likesCount += 1 }
        // Marked before the optimistic reload, so a repeat call is rejected from here until
        // doFinally clears it.
        likeProgressUpdate(id, true)
        SHMessageManager.getInstance().reloadLocalMessage(message, now)

        // The entry is written under its id; the flag is cleared on success, error or disposal, an
        // error reloads the original tweet, and success emits the entry on the main thread.
        return RxFbUtils
                .setValue(ref.child(entry.id), entry)
                .doFinally { likeProgressUpdate(id, false) }
                .doOnError { SHMessageManager.getInstance().reloadLocalMessage(tweet, now + 1) }
                .toSingleDefault(entry)
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun dislike(user: User, tweet: Message): Completable {
        val type = ChannelType.fromCommonType(tweet.groupType ?: "feed")

        val id = getLikeId(user, tweet)
        if (checkLikeInProgress(id)) { return Completable.error(Error("Like in progress")) }
        val now = SystemClock.elapsedRealtimeNanos()
        CrashHelper.log("Dislike $type ${tweet.streamId}: $id")

        val message = tweet.copy()
        // Lowered and reloaded only when above zero, so a count of 0 stays 0 and no optimistic
        // reload happens.
        if (message.likesCount > 0) {
            message.likesCount -= 1
            SHMessageManager.getInstance().reloadLocalMessage(message, now)
        }

        val ref = if (type == ChannelType.FEED) {
            FireBaseManager.returnLikeDataBaseReference()
        } else {
            FireBaseManager.getMessageLikesRef()
        }
        likeProgressUpdate(id, true)
        // Writing null to the node removes the like; failure restores the original tweet as in
        // like.
        return RxFbUtils
                .setValue(ref.child(id), null)
                .doFinally { likeProgressUpdate(id, false) }
                .doOnError { SHMessageManager.getInstance().reloadLocalMessage(tweet, now + 1) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun watchForMessageLikes(messageId: String): MonitorStore.Reference<String, CollectionMonitor.Record<String, Likes>, LikesMonitor> {
        // ":new" monitors read the message-likes reference and ":old" ones the older reference, so
        // both can exist for the same id.
        return monitorHolder.get(messageId + ":new") { LikesMonitor(it, messageId, LikesMonitor.Type.TWEET, true) }
    }

    fun watchForMessageLikesWrap(messageId: String): LikesMonitorWrap {
        return LikesMonitorWrap(watchForMessageLikes(messageId))
    }

    fun watchForTweetLikes(tweeId: String): MonitorStore.Reference<String, CollectionMonitor.Record<String, Likes>, LikesMonitor> {
        return monitorHolder.get(tweeId + ":old") { LikesMonitor(it, tweeId, LikesMonitor.Type.TWEET, false) }
    }

    fun watchForTweetLikesWrap(tweeId: String): LikesMonitorWrap {
        return LikesMonitorWrap(watchForTweetLikes(tweeId))
    }

    fun releaseAllMonitors() {
        // Clears only the per-message holder; the user monitors are released through
        // releaseUserLikes.
        monitorHolder.clear()
    }

    fun resume() {
        // Both holders are resumed, and paused below, together.
        userMonitorHolder.resume()
        monitorHolder.resume()
    }

    fun pause() {
        userMonitorHolder.pause()
        monitorHolder.pause()
    }
}
