/*
 * Records and watches play entries under the Firebase plays node: markAsPlay writes one entry per
 * user and message, and the watch functions hand out shared monitors over the plays of one message
 * or one channel. Watch calls share one MonitorStore, and resume, pause and stop are forwarded to
 * it. A resumed PlaysMonitor binds a paging coordinator to a child-equal query, upserts the
 * incoming snapshots into the local DAO and serves DAO reads as its local view, while a dependency
 * coordinator attaches each play's User from that user's profile monitor.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.PlayDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.Play
import com.aldenix.core.model.User
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

object SHPlayManager {
    /**
     * The "messageId:" and "channelId:" prefixes keep a message and a channel that share an id
     * from landing on one store entry.
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Play>>()

    @JvmStatic
    val instance: SHPlayManager
        get() = this

    fun watchForMessagePlays(messageId: String): MonitorStore.Reference<String, CollectionMonitor.Record<String, Play>, PlaysMonitor> {
        // The factory gets the prefixed store key as the monitor key, while the bare message id is
        // the value the query matches.
        return monitorHolder.get("messageId:$messageId") { key ->
            PlaysMonitor(
                key,
                messageId,
                PlaysMonitor.Type.MESSAGE
            )
        }
    }

    fun watchForMessagePlaysWrap(messageId: String): PlaysMonitorWrap {
        return PlaysMonitorWrap(watchForMessagePlays(messageId))
    }

    fun watchForChannelPlays(channelId: String): MonitorStore.Reference<String, CollectionMonitor.Record<String, Play>, PlaysMonitor> {
        return monitorHolder.get("channelId:$channelId") { key ->
            PlaysMonitor(
                key,
                channelId,
                PlaysMonitor.Type.CHANNEL
            )
        }
    }

    fun watchForChannelPlaysWrap(channelId: String): PlaysMonitorWrap {
        return PlaysMonitorWrap(watchForChannelPlays(channelId))
    }

    fun markAsPlay(userId: String, message: Message): Completable {
        // A message with no groupType is recorded as a GROUP play, and a null streamId is written
        // as an empty channel id.
        return markAsPlay(userId, message.groupType?.let { ChannelType.fromCommonType(it) } ?: ChannelType.GROUP, message.streamId ?: "", message.id)
    }

    fun markAsPlay(userId: String, channelType: ChannelType, channelId: String, messageId: String): Completable {
        val ref = FireBaseManager.getPlaysRef()
        // The child key joins user and message, e.g. user "u1" and message "m9" give "u1_m9", so
        // the same user playing the same message again overwrites one entry instead of adding
        // another.
        val id = "${userId}_${messageId}"
        val value = hashMapOf(
            "id" to id,
            "messageId" to messageId,
            "channelId" to channelId,
            "channelType" to ChannelType.toCommonType(channelType),
            "userId" to userId,
            "timestamp" to ServerValue.TIMESTAMP
        )
        // ServerValue.TIMESTAMP in the map is replaced by the database server's own time when the
        // write is applied.
        return RxFbUtils.setValue(ref.child(id), value)
    }

    fun resume() {
        monitorHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
    }

    fun stop() {
        monitorHolder.clear()
    }

    class PlaysMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Play>, PlaysMonitor>)

    /**
     * Watches plays whose messageId, channelId or userId equals uid, as picked by type; the
     * manager functions only create MESSAGE and CHANNEL monitors.
     */
    class PlaysMonitor(
        key: String,
        val uid: String,
        val type: Type
    ): FPCMonitor<String, Play>(key) {

        enum class Type {
            USER,
            MESSAGE,
            CHANNEL
        }

        init {
            dependManager = (ProfileDepMan())
        }

        override fun resumeStateEvent(): Monitor.StateEvent = Monitor.StateEvent.WAITING

        override fun resume() {
            super.resume()
            setup()
        }

        private fun setup() {
            val ref = FireBaseManager.getPlaysRef()
            // The type picks which child field is compared with uid, and getLocal reads the DAO by
            // the same field, so remote and local views cover the same plays.
            val request = when (type) {
                Type.MESSAGE -> FirebasePagingCoordinator.Request.ChildEqual(ref, "messageId", uid)
                Type.USER -> FirebasePagingCoordinator.Request.ChildEqual(ref, "userId", uid)
                Type.CHANNEL -> FirebasePagingCoordinator.Request.ChildEqual(ref, "channelId", uid)
            }
            bind(FirebasePagingCoordinator(
                MonitorExecutor.getExecutor()
            ), request)
        }

        override fun hashFor(entry: Play): String = entry.hash0

        override fun getLocal(): Observable<List<Pair<String, Play>>> {
            val playDao = PlayDataAccess.getPlayDao()
            // Each play is paired with its own id, which serves as the record key.
            return Observable.fromCallable {
                val list = when (type) {
                    Type.USER -> playDao.findByUserId(uid)
                    Type.MESSAGE -> playDao.findByMessageId(uid)
                    Type.CHANNEL -> playDao.findByChannelId(uid)
                }
                list.map { it.id to it }
            }
        }

        override fun removeLocals(entries: List<Pair<String, Play>>): Observable<List<Pair<String, Play>>> {
            val playDao = PlayDataAccess.getPlayDao()
            return Observable.fromCallable {
                playDao.deleteAll(
                    entries.map { it.second }
                )
                // The same input pairs are emitted once the DAO delete has run on the monitor
                // scheduler.
                entries
            }.subscribeOn(MonitorExecutor.getScheduler())
        }

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Play, Boolean>>> {
            val playDao = PlayDataAccess.getPlayDao()
            return Observable.fromCallable {
                // snapshots that fail to deserialize are skipped
                val list = snapshots.mapNotNull { (try { it.getValue(Play::class.java) } catch (e: Exception) { null })?.apply {
                    // A snapshot whose getValue gives null is dropped as well, and the snapshot
                    // hash copied here is what hashFor returns.
                    hash0 = it.getHash()
                } }
                val saves = playDao.upsertAll(list)
                // This relies on upsertAll giving one result per input, in input order; a result
                // of 0 or more marks that play as saved, e.g. results [3, -1] give the flags true
                // then false.
                saves.indices.map { Triple(list[it].id, list[it], saves[it] >= 0) }
            }
        }

        private class ProfileDepMan: CollectionDependManagerCoordinator<String, Play, String>() {

            /**
             * The signed-in user's own profile comes from a copy of the current-user monitor; any
             * other user is watched through the profile manager with a park delay of 10000.
             */
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                return if (SHProfileManager.checkIfSelf(key)) {
                    SHUserManager.copyCurrentUserMonitor()
                } else {
                    SHProfileManager.watchForUser(key, true)
                        .setParkDelay(10000L)
                }

            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Play>): String? {
                return record.value?.userId
            }

            override fun mergeRecord(record: CollectionMonitor.Record<String, Play>, dependOn: Any?, mutate: Boolean): CollectionMonitor.Record<String, Play>? {
                val user = dependOn as? User ?: return null
                val record0 = record.value ?: return null
                // With mutate false the user is attached to a copy of the record that holds a
                // copied play, so the given record and its Play stay unchanged; with mutate true
                // the given record is changed in place.
                return (if (mutate) record else record.copyWith(record0.copy())).apply {
                    value?.attachedUser = user
                }
            }

        }
    }
}
