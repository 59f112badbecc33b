/*
 * Keeps one alert monitor per user id in a MonitorStore. Each monitor pages the user's activity
 * node in Firebase, ordered by "ts", and turns every activity entry into one AlertRecord per child
 * of its "actors" node. It upserts those records into the local DAO and enriches each with its
 * actor user, message and channel through three dependency coordinators. start and stop hold a
 * single reference for the current user, while other callers open their own references through
 * watchForAlerts. When remote entries change, hash checks decide whether an entry is re-queried,
 * and stale records sharing the entry's key prefix are collected for removal.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.AlertRecordDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.AlertRecord
import com.aldenix.core.model.Message
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor.Record
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorDependGroup
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import java.util.Date

/**
 * SHAlertManager manages alerts by observing alerts in firebase, and maintaining a cached local
 * representation through the alert record DAO.
 *
 */
object SHAlertManager {

    /**
     * Lets the monitor reference be passed around as one non-generic type instead of the
     * three-parameter Reference type.
     */
    class AlertRecordMonitorWrap(val value: MonitorStore.Reference<String, Record<String, AlertRecord>, AlertRecordMonitor>)

    /**
     * Store of alert monitors keyed by user id, shared by every watch call and by resume/pause.
     */
    private val monitorHolder = MonitorStore<String, Record<String, AlertRecord>>()
    /**
     * Set only by start; until start is called, watchForCurrentUserAlertsWrap falls back to the
     * key "bad_user".
     */
    private var lastUserId: String? = null

    @JvmStatic
    fun getInstance(): SHAlertManager {
        return this
    }

    @JvmOverloads
    fun watchForAlerts(userId: String, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, Record<String, AlertRecord>, AlertRecordMonitor> {
        // The factory receives the store key, which is the user id, and builds the monitor;
        // resumeOnCreate is passed straight to the store.
        return monitorHolder.get(userId, resumeOnCreate) {
            AlertRecordMonitor(it)
        }
    }

    @JvmOverloads
    fun watchForAlertsWrap(userId: String, resumeOnCreate: Boolean = true) = run {
        AlertRecordMonitorWrap(watchForAlerts(userId, resumeOnCreate))
    }

    fun watchForCurrentUserAlertsWrap() = watchForAlertsWrap(lastUserId?:"bad_user")

    fun resume() {
        // Forwards to the store, so it applies to the monitors the store holds.
        monitorHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
    }

    /**
     * Reference opened by start and closed by stop; it is separate from the references handed out
     * to other callers.
     */
    private var monitor: MonitorStore.Reference<String, Record<String, AlertRecord>, AlertRecordMonitor>? = null

    fun start(userId: String) {
        // Closing the previous reference first keeps a second start call from leaving the earlier
        // user's monitor open.
        stop()
        lastUserId = userId
        monitor = watchForAlerts(userId)
    }

    fun stop() {
        monitor?.close()
        monitor = null
    }

    fun numberUnread(iterable: Iterable<AlertRecord>, lastReadTimestamp: Date?): Int {
        // Counts records whose relevantDate is strictly after lastReadTimestamp, and gives 0 when
        // that timestamp is null; e.g. dates 10:00, 11:00 and 12:00 with a last read of 11:00 give
        // 1.
        return if (lastReadTimestamp != null) iterable.fold(0) { acc, alertRecord -> acc + (if (alertRecord.relevantDate > lastReadTimestamp) 1 else 0) } else 0
    }

    class AlertRecordMonitor(key: String): FPCMonitor<String, AlertRecord>(key = key) {

        /**
         * Links each record to the user in its actorId, so that user's monitor supplies
         * attachedActor.
         */
        private class ActorDepMan: CollectionDependManagerCoordinator<String, AlertRecord, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                // The signed-in user's own id reuses a copy of the current-user monitor; other ids
                // get a profile watch parked with a 10000 delay.
                return if (SHProfileManager.checkIfSelf(key)) {
                    SHUserManager.copyCurrentUserMonitor()
                } else {
                    SHProfileManager.watchForUser(key, true).setParkDelay(10000)
                }
            }

            override fun dependForRecord(record: Record<String, AlertRecord>): String? {
                return record.value?.actorId
            }

            override fun mergeRecord(record: Record<String, AlertRecord>, dependency: Any?, mutate: Boolean): Record<String, AlertRecord>? {
                // A dependency that is not a User, or a record with no value, yields null; with
                // mutate false the record and its value are copied first so the original stays
                // untouched.
                return ((dependency as? User)?.let { dep ->
                    record.value?.let { value ->
                        if (!mutate) {
                            record.copyWith(value.copy())
                        } else {
                            record
                        }.also {
                            it.value?.attachedActor = dep
                        }
                    }
                })
            }

        }

        private class MessageDepMan: CollectionDependManagerCoordinator<String, AlertRecord, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                // The key comes from dependForRecord as "channelType/channelId/messageId"; any
                // other part count, such as an id that itself contains "/", yields no monitor.
                return key.split("/").let { parts ->
                    if (parts.size == 3) {
                        val type = ChannelType.fromCommonType(parts[0])
                        val channelId = parts[1]
                        val messageId = parts[2]
                        SHMessageManager.getInstance().watchForMessage(
                            channelId, messageId, type, true).setParkDelay(10000)
                    } else {
                        null
                    }
                }
            }

            override fun dependForRecord(record: Record<String, AlertRecord>): String? {
                // Any missing field yields null, so that record gets no message dependency;
                // channelId c1 and messageId m1 give "<channelType>/c1/m1".
                return record.value?.let { recValue ->
                    recValue.messageId?.let { messageId ->
                        recValue.channelId?.let { channelId ->
                            recValue.channelType?.let { channelType ->
                                "${channelType}/${channelId}/${messageId}"
                            }
                        }
                    }
                }
            }

            override fun mergeRecord(record: Record<String, AlertRecord>, dependency: Any?, mutate: Boolean): Record<String, AlertRecord>? {
                // Uses the same copy-or-mutate pattern as the actor merge, but attaches a Message.
                return ((dependency as? Message)?.let { dep ->
                    record.value?.let { value ->
                        if (!mutate) {
                            record.copyWith(value.copy())
                        } else {
                            record
                        }.also {
                            it.value?.attachedMessage = dep
                        }
                    }
                })
            }
        }

        private class ChannelDepMan: CollectionDependManagerCoordinator<String, AlertRecord, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                // Expects the two-part "channelType/channelId" key built by this coordinator's
                // dependForRecord; any other shape yields null.
                return key.split("/").let { parts ->
                    if (parts.size == 2) {
                        val type = ChannelType.fromCommonType(parts[0])
                        val channelId = parts[1]
                        SHChannelManager.watchForChannel(channelId, type, true).setParkDelay(10000)
                    } else {
                        null
                    }
                }
            }

            override fun dependForRecord(record: Record<String, AlertRecord>): String? {
                return record.value?.let { value ->
                    value.channelId?.let { channelId ->
                        value.channelType?.let { channelType ->
                            "${channelType}/${channelId}"
                        }
                    }
                }
            }

            override fun mergeRecord(record: Record<String, AlertRecord>, dependency: Any?, mutate: Boolean): Record<String, AlertRecord>? {
                // Any StreamBase dependency is attached as the record's channel; other dependency
                // types yield null.
                return ((dependency as? StreamBase)?.let { dep ->
                    record.value?.let { value ->
                        if (!mutate) {
                            record.copyWith(value.copy())
                        } else {
                            record
                        }.also {
                            it.value?.attachedChannel = dep
                        }
                    }
                })
            }
        }

        override fun resumeStateEvent() = Monitor.StateEvent.WAITING

        override fun resume() {
            super.resume()
            // setup runs after the base resume on every resume, so each resume binds a fresh
            // FirebasePagingCoordinator.
            setup()
        }

        private fun setup() {
            // Pages the children of the activity node under this user's id, sorted by their "ts"
            // child.
            FirebasePagingCoordinator.Request.ChildSort(
                FireBaseManager.getActivityRef().child(key),
                "ts"
            ).let {
                bind(
                    FirebasePagingCoordinator(MonitorExecutor.getExecutor()),
                    it,
                    100
                )
            }
        }

        /**
         * processRemotesUpdate compares this stored hash with the incoming hash to decide whether
         * an entry must be re-queried.
         */
        override fun hashFor(entry: AlertRecord) = entry.hash0

        companion object {

            // Reads the child value from the primary snapshot, falling back to the secondary one.
            inline fun <reified T> getValue(key: String, channel: DataSnapshot?, summary: DataSnapshot? = null): T? {
                // The third argument is read first; a missing child gives a null value, and a
                // failed conversion is caught as null, so both cases fall through to the second
                // argument.
                return summary?.child(key)?.let {
                    try {
                        it.getValue(T::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                } ?: channel?.child(key)?.let {
                    try {
                        it.getValue(T::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                }
            }

        }

        /**
         * Runs inside fromCallable, so Firebase parsing and the DAO upsert happen only on
         * subscription; the result pairs each record id with its record and whether the upsert id
         * was non-negative.
         */
        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, AlertRecord, Boolean>>> {
            val alertRecordDao = AlertRecordDataAccess.getAlertRecordDao()
            val userId = key
            return Observable.fromCallable {
                snapshots.flatMap { snapshot ->
                    snapshot.key?.let { topKey ->
                        snapshot.child("actors").children.asIterable().mapNotNull { childTopSnapshot ->
                            childTopSnapshot.key?.let { actorKey ->
                                snapshot.child("summaryInfo").let { summary ->
                                    val id = "${topKey}_${actorKey}"
                                    AlertRecord().apply {
                                        this.id = id
                                        this.localSummaryId = topKey
                                        this.userId = userId
                                        this.actorId = actorKey
                                        this.type = getValue("type", snapshot, null)
                                        // The actor's own "ts" takes precedence over the entry's;
                                        // when neither exists, the current time is used.
                                        this.timestamp = getValue<Long>("ts", snapshot, childTopSnapshot)?.let { Date(it) }?: Date()
                                        this.summaryTimestamp = getValue<Long>("ts", snapshot, null)?.let { Date(it) }?: Date()
                                        this.summaryId = getValue("summaryId", snapshot, childTopSnapshot)
                                        // Message and channel fields are read from the actor child
                                        // first and fall back to the entry's summaryInfo.
                                        this.channelId = getValue("channelId", summary, childTopSnapshot)
                                        this.messageId = getValue("messageId", summary, childTopSnapshot)
                                        this.commentId = getValue("commentId", summary, childTopSnapshot)
                                        this.channelType = getValue("channelType", summary, childTopSnapshot)
                                        this.userChannelType = getValue("userChannelType", summary, childTopSnapshot)
                                    }
                                }
                            }
                        }
                            .let {
                                // Numbers the actors within one entry by time, so actors with ts
                                // 30, 10 and 20 get summaryIndex 2, 0 and 1, and all three get
                                // summaryCount 3.
                                val count = it.size
                                it.sortedBy { it.timestamp }.mapIndexed { index, alertRecord ->
                                    alertRecord.summaryIndex = index
                                    alertRecord.summaryCount = count
                                    alertRecord
                                }
                            }
                    } ?: emptyList()
                }.let { alerts ->
                    alertRecordDao.upsertAll(alerts).mapIndexed { index, id ->
                        Triple(alerts[index].id, alerts[index], id >= 0)
                    }
                }
            }
        }

        /**
         * Removes each current actor's record from localEntries; a missing record, or a stored
         * hash that differs from the entry hash, marks the whole snapshot for re-query. Records
         * under the same "topKey_" prefix whose actor no longer appears are then added to removes.
         */
        override fun processRemotesUpdate(
            snapshot: DataSnapshot,
            hash: String,
            snapshots: MutableList<DataSnapshot>,
            removes: MutableList<Pair<String, AlertRecord>>
        ) {
            // A snapshot without a key is ignored entirely.
            val topKey = snapshot.key?: return
            var reQuery = false
            val idsExist = mutableSetOf<String>()
            snapshot.child("actors").children.asIterable().forEach { childTopSnapshot ->
                val actorKey = childTopSnapshot.key ?: return@forEach
                val id = "${topKey}_${actorKey}"
                idsExist.add(id)
                localEntries.remove(id)?.let { oldValue ->
                    if (hashFor(oldValue) != hash) {
                        reQuery = true
                    }
                } ?: run {
                    reQuery = true
                }
            }

            if (reQuery) {
                // One re-query covers every actor of the entry, even if only one record changed.
                snapshots.add(snapshot)
            }

            // not only that - if by any chance there are records with a key that starts with this topKey
            // but there was no valid snapshot that represents that local record, then that record needs to
            // be removed

            // this.localEntries will be given an expect that they exist in the firebase db.  If they do not,
            // then they need to be removed.

            localEntries.filter({ it.key.startsWith("${topKey}_").and(!idsExist.contains(it.key)) }).let {
                // Marking the key here stops the store pass below from adding the same record
                // twice.
                it.forEach {
                    idsExist.add(it.key)
                    removes.add(Pair(it.key, it.value))
                }
            }
            // None of these local entries will be processed by process locals.
            // they are going to be blanked wipe right here.



            store.filter({ it.key.startsWith("${topKey}_").and(!idsExist.contains(it.key)).and(it.value.value != null) })
                .let {
                    // Store entries with a null value are skipped, since there is no record to
                    // pass to removeLocals.
                    it.forEach {
                        idsExist.add(it.key)
                        removes.add(Pair(it.key, it.value.value!!))
                    }
                }

            // Also drops from localEntries any entries the caller had already placed in removes.
            removes.forEach {
                localEntries.remove(it.first)
            }

        }

        /**
         * The whole activity entry is gone, so every local or stored record under "key_" is queued
         * for removal.
         */
        override fun processRemotesRemove(
            key: String,
            removes: MutableList<Pair<String, AlertRecord>>
        ) {
            val idsExist = mutableSetOf<String>()
            // idsExist is still empty while this filter runs, so it matches every local record
            // with the prefix.
            localEntries.filter({ it.key.startsWith("${key}_").and(!idsExist.contains(it.key)) }).let {
                it.forEach {
                    idsExist.add(it.key)
                    removes.add(Pair(it.key, it.value))
                }
            }
            // None of these local entries will be processed by process locals.
            // they are going to be blanked wipe right here.


            store.filter({ it.key.startsWith("${key}_").and(!idsExist.contains(it.key)).and(it.value.value != null) })
                .let {
                    it.forEach {
                        idsExist.add(it.key)
                        removes.add(Pair(it.key, it.value.value!!))
                    }
                }

            removes.forEach {
                localEntries.remove(it.first)
            }
        }

        init {
            // Each record can pick up a channel, an actor and a message dependency through this
            // group.
            dependManager = (MonitorDependGroup(
                ChannelDepMan(), ActorDepMan(), MessageDepMan()
            ))
        }

        override fun getLocal() = run{
            // Loads all of this user's records from the DAO as id-to-record pairs, deferred until
            // subscription.
            val dao = AlertRecordDataAccess.getAlertRecordDao()
            val userId = key
            Observable.fromCallable {
                dao.findByUserId(userId).map {
                    it.id to it
                }
            }
        }

        /**
         * Maps a record back to its Firebase entry key, so a1_u1 resolves to a1; the given key is
         * used when localSummaryId is null.
         */
        override fun snapshotKeyForLocal(key: String, entry: AlertRecord) = entry.localSummaryId ?: key

        override fun removeLocals(entries: List<Pair<String, AlertRecord>>): Observable<List<Pair<String, AlertRecord>>> {
            val dao = AlertRecordDataAccess.getAlertRecordDao()
            return Observable.fromCallable {
                // Deletes on the MonitorExecutor scheduler, then emits the same entries it was
                // given.
                dao.deleteAll(entries.map { it.second })
                entries
            }.subscribeOn(MonitorExecutor.getScheduler())
        }


    }
}
