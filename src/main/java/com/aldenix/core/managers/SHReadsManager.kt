/*
 * Tracks read records, meaning which user read which message, for feed and group channels. It
 * wraps Firebase child-equal queries in paging monitors that mirror snapshots into a local DAO.
 * ReadsMonitor builds and binds its query on resume, loads local rows, upserts parsed snapshots
 * and deletes removed entries. SHReadsManager keeps these monitors in two MonitorStores: one for
 * the current user's reads per channel type, and one keyed by message id. watchForUserReads must
 * run before getUserReadsMonitor, which otherwise returns null. markAsRead writes a record stamped
 * with server time under the id userId_messageId.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.ReadsDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Reads
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

object SHReadsManager {

    class ReadsMonitorWrap(
        val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Reads>, ReadsMonitor>
    )
    /**
     * Monitors the reads of one user or one message in one channel type; key is the store key and
     * id is the value the query matches.
     */
    class ReadsMonitor(
        key: String,
        val id: String,
        val type: Type,
        val channelType: ChannelType
    ): FPCMonitor<String, Reads>(key) {

        override fun hashFor(entry: Reads): String = entry.hash0

        /**
         * The parent resume runs first, then the query is built and bound; for channel types other
         * than FEED and GROUP, setup returns without binding anything.
         */
        override fun resume() {
            super.resume()
            setup()
        }
        private fun setup() {
            val ref = when(channelType) {
                ChannelType.FEED -> FireBaseManager.returnFeedReadsDataBaseReference()
                ChannelType.GROUP -> FireBaseManager.returnChannelReadsDataBaseReference()
                else -> return
            }
            // USER matches the userId child and MESSAGE matches the messageId child, each equal to
            // id.
            val path = when(type) {
                Type.MESSAGE -> FirebasePagingCoordinator.Request.ChildEqual(ref, "messageId", id)
                Type.USER -> FirebasePagingCoordinator.Request.ChildEqual(ref, "userId", id)
            }
            bind(FirebasePagingCoordinator(MonitorExecutor.executor), path)
        }
        /**
         * Loads the DAO rows for id, filtered by the common channel type, and pairs each with its
         * own id as the key; the callable runs on subscribe and sets no scheduler here.
         */
        override fun getLocal(): Observable<List<Pair<String, Reads>>> {
            val dao = ReadsDataAccess.getReadsDao()
            val commonChannelType = ChannelType.toCommonType(channelType)
            return Observable.fromCallable {
                return@fromCallable when(type) {
                    Type.USER -> dao.findByUserId(id, commonChannelType)
                    Type.MESSAGE -> dao.findByMessageId(id, commonChannelType)
                }.map { Pair(it.id, it) }
            }
        }

        /**
         * Deletes the given rows on the monitor scheduler and then emits the same list unchanged.
         */
        override fun removeLocals(entries: List<Pair<String, Reads>>): Observable<List<Pair<String, Reads>>> {
            val dao = ReadsDataAccess.getReadsDao()
            return Observable.fromCallable {
                dao.deleteAll(entries.map { it.second })
                entries
            }.subscribeOn(MonitorExecutor.scheduler)
        }

        /**
         * Snapshots that fail to deserialize are dropped, and the rest get their hash and channel
         * type before the upsert. Each triple's boolean is true when the DAO returned a
         * non-negative id for the model at the same index, so the returned ids must follow the
         * order of models.
         */
        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Reads, Boolean>>> {
            val dao = ReadsDataAccess.getReadsDao()
            val commonChannelType = ChannelType.toCommonType(channelType)
            return Observable.fromCallable {
                val models = snapshots.mapNotNull {
                    val reads = try { it.getValue(Reads::class.java) } catch (ex: Exception) { null }
                    reads?.hash0 = getHash(it)
                    reads?.channelType = commonChannelType
                    return@mapNotNull reads
                }
                val ids = dao.upsertAll(models)
                return@fromCallable ids.mapIndexed { index, id -> Triple(models[index].id, models[index], id >= 0) }
            }
        }

        enum class Type {
            USER,
            MESSAGE
        }
    }

    /**
     * Exposes the object itself to Java callers.
     */
    @JvmStatic
    val instance = this

    private var userMonitorChannel: MonitorStore.Reference<String, CollectionMonitor.Record<String, Reads>, ReadsMonitor>? = null
    private var userMonitorFeed: MonitorStore.Reference<String, CollectionMonitor.Record<String, Reads>, ReadsMonitor>? = null
    private val userMonitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Reads>>(16834)

    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Reads>>()

    /**
     * The store key is the channel type plus "_it", not the user id, so each channel type has a
     * single entry; watchForUserReads clears the store first, so a new user does not reuse the old
     * monitor.
     */
    private fun watchForUserReadsP(
        userId: String,
        channelType: ChannelType
    ): MonitorStore.Reference<String, CollectionMonitor.Record<String, Reads>, ReadsMonitor> {
        return userMonitorHolder.get("${channelType}_it")
        {
            ReadsMonitor(it, userId, ReadsMonitor.Type.USER, channelType)
        }
    }
    /**
     * Releases any previous references, then opens one monitor each for GROUP and FEED.
     */
    fun watchForUserReads(userId: String) {
        releaseUserReads()
        userMonitorChannel = watchForUserReadsP(userId, ChannelType.GROUP)
        userMonitorFeed = watchForUserReadsP(userId, ChannelType.FEED)
    }
    /**
     * The null-checked closes let this run when nothing is watched; clearing the store drops the
     * cached user monitors.
     */
    fun releaseUserReads() {
        userMonitorChannel?.close()
        userMonitorChannel = null
        userMonitorFeed?.close()
        userMonitorFeed = null
        userMonitorHolder.clear()
    }

    /**
     * Keyed by messageId, and the factory passes the store key as both key and id, so the monitor
     * queries messageId equal to that key.
     */
    fun watchForMessageReads(messageId: String,
                             channelType: ChannelType): MonitorStore.Reference<String, CollectionMonitor.Record<String, Reads>, ReadsMonitor> {
        return monitorHolder.get(messageId) {
            ReadsMonitor(it, it, ReadsMonitor.Type.MESSAGE, channelType)
        }
    }

    /**
     * Clears only the message monitors; user monitors stay until releaseUserReads.
     */
    fun releaseAllMonitors() {
        monitorHolder.clear()
    }

    fun getUserReadsMonitor(channelType: ChannelType): ReadsMonitor?
        = when(channelType) {
                ChannelType.FEED -> userMonitorFeed?.get()
                ChannelType.GROUP -> userMonitorChannel?.get()
                else -> null
            }


    /**
     * For example, user "u1" and message "m9" give "u1_m9". This string is both the local lookup
     * id and the Firebase child name.
     */
    fun getReadsId(userId: String, messageId: String) = "${userId}_${messageId}"

    /**
     * Checks only the local table, on the monitor scheduler, and emits true when a row with that
     * id exists.
     */
    fun checkIfMessageWasRead(userId: String, messageId: String): Single<Boolean> {
        return Single.just(getReadsId(userId, messageId))
            .observeOn(MonitorExecutor.scheduler)
            .map {
                return@map ReadsDataAccess.getReadsDao().getById(it) != null
            }
    }
    /**
     * For channel types other than FEED and GROUP, the Completable finishes at once without
     * writing.
     */
    fun markAsRead(userId: String,
                   channelId: String,
                   messageId: String,
                   channelType: ChannelType): Completable {
        val readId = getReadsId(userId, messageId)
        val ref = when(channelType) {
            ChannelType.FEED -> FireBaseManager.returnFeedReadsDataBaseReference().child(readId)
            ChannelType.GROUP -> FireBaseManager.returnChannelReadsDataBaseReference().child(readId)
            else -> return Completable.complete()
        }
        // ServerValue.TIMESTAMP makes Firebase fill in its server time when the value is written.
        val data = hashMapOf<String, Any>(
            "id" to readId,
            "messageId" to messageId,
            "channelId" to channelId,
            "userId" to userId,
            "timestamp" to ServerValue.TIMESTAMP
        )
        return RxFbUtils.setValue(ref, data)
    }

    fun resume() {
        userMonitorHolder.resume()
        monitorHolder.resume()
    }
    fun pause() {
        userMonitorHolder.pause()
        monitorHolder.pause()
    }

    /**
     * Accepts exactly the two channel types that setup and markAsRead handle.
     */
    fun shouldUseFor(channelType: ChannelType): Boolean {
        return channelType == ChannelType.GROUP ||
                channelType == ChannelType.FEED
    }
}
