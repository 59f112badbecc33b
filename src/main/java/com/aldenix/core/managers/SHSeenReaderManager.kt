package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Transaction
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.db.dataAccess.SeenReaderDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.SeenReader
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date
import kotlin.Pair
import kotlin.Triple

/**
 * Holds one reader monitor per target key and offers helpers that read and write "seen" markers.
 * Reader names are built on target names, so reader ids and monitor keys share one naming scheme.
 */
object SHSeenReaderManager {
    /**
     * Keyed by target name, as built by getTargetName, so every monitor for one channel or message
     * sits under one key.
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, SeenReader>>()

    @JvmStatic
    val instance: SHSeenReaderManager
        get() = this

    class SeenReaderMonitor(key: String, val channelId: String, val messageId: String?): FPCMonitor<String, SeenReader>(key) {
        val target: String
            get() = getTargetName(channelId, messageId)

        /**
         * Runs super.resume() first, then binds a new paging coordinator, so each resume runs
         * setup() again.
         */
        override fun resume() {
            super.resume()
            setup()
        }

        private fun setup() {
            val reference = FireBaseManager.getReaderRef()
            // Matches reader nodes whose "target" child equals this target. One monitor therefore
            // sees every user's reader entry for the channel or message.
            val request = FirebasePagingCoordinator.Request.ChildEqual(reference, "target", target)
            bind(FirebasePagingCoordinator(MonitorExecutor.executor), request)
        }

        /**
         * Returns the hash that mapSnapshots copied from the snapshot.
         */
        override fun hashFor(entry: SeenReader): String {
            return entry.hash0
        }

        /**
         * Unlike removeLocals, this has no subscribeOn, so the DAO query runs on whatever thread
         * subscribes.
         */
        override fun getLocal(): Observable<List<Pair<String, SeenReader>>> {
            val dao = SeenReaderDataAccess.getSeenReaderDao()
            return Observable.fromCallable {
                dao.getReaderByTarget(target).map {
                    Pair(it.id, it)
                }
            }
        }

        override fun removeLocals(entries: List<Pair<String, SeenReader>>): Observable<List<Pair<String, SeenReader>>> {
            val dao = SeenReaderDataAccess.getSeenReaderDao()
            return Observable.fromCallable {
                dao.deleteAll(entries.map { it.second })
                entries
            }.subscribeOn(MonitorExecutor.scheduler)
        }

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, SeenReader, Boolean>>> {
            val dao = SeenReaderDataAccess.getSeenReaderDao()
            return Observable.fromCallable {
                val updates = ArrayList<SeenReader>()
                for (snapshot in snapshots) {
                    // A snapshot that throws or yields null while being read is dropped, so one
                    // bad node does not fail the whole batch.
                    val seenReader: SeenReader? = try {
                        snapshot.getValue(SeenReader::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    seenReader?.hash0 = snapshot.getHash()
                    seenReader?.let { updates.add(it) }
                }

                val ids = dao.upsertAll(updates)
                // The ids line up by index with updates. The flag is true when the returned value
                // is non-negative, so ids [5, -1] mark the second reader false.
                ids.mapIndexed{ item, value -> Triple(updates[item].id, updates[item], value >= 0)}
            }
        }

    }
    class SeenReaderMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, SeenReader>, SeenReaderMonitor>)

    /**
     * Because the key is the target name, a null and a blank messageId both give the bare channel
     * id and share one monitor.
     */
    fun watchForSeenReaders(channelId: String, messageId: String?): MonitorStore.Reference<String, CollectionMonitor.Record<String, SeenReader>, SeenReaderMonitor> =
            monitorHolder.get(getTargetName(channelId, messageId), true) {
                SeenReaderMonitor(getTargetName(channelId, messageId), channelId, messageId)
            }

    /**
     * Gives null when no entry exists for the key or the entry is not a SeenReaderMonitor.
     */
    fun getSeenReadersMonitor(channelId: String, messageId: String?)
            = monitorHolder.find(getTargetName(channelId, messageId)) as? SeenReaderMonitor

    fun watchForSeenReadersWrap(channelId: String, messageId: String?) = SeenReaderMonitorWrap(watchForSeenReaders(channelId, messageId))

    fun releaseAllMonitors() {
        monitorHolder.clear()
    }

    fun pause(){
        monitorHolder.pause()
    }

    fun resume(){
        monitorHolder.resume()
    }


    /**
     * The reader id comes from commentedMessageId, while messageId only picks the message whose
     * time is checked. For example, a message at 1000 and a reader timestamp of 1500 give true.
     */
    fun checkIfMessageWasRead(userId: String, channelId: String, commentedMessageId: String? = null, messageId: String): Single<Boolean> {
        return Single.just(getReaderName(userId, channelId, commentedMessageId)).observeOn(MonitorExecutor.scheduler).map {
            val reader = SeenReaderDataAccess.getSeenReaderDao().getReaderById(it)
            val message = MessageDataAccess.getMessageDao().getMessageById(messageId)
            if (message != null && reader != null)
                return@map message.serverTimestampDate.time <= reader.timestamp
            // A missing reader or message row counts as unread.
            return@map false
        }
    }

    /**
     * Writes the full reader node under its reader name inside a transaction. ignoreElement drops
     * the transaction's result, so callers only see completion or error.
     */
    fun updateReader(userId: String, channelId: String, messageId: String?, date: Date): Completable {
        val target = getTargetName(channelId, messageId)
        val name = getReaderName(userId, channelId, messageId)
        val ref = FireBaseManager.getReaderRef().child(name)
        val data = hashMapOf("id" to name, "target" to target, "userId" to userId, "timestamp" to date.time)
        return RxFbUtils.runTransaction(ref, true) {
            // Never overwrite a reader entry that already has the same or a newer timestamp
            val value = it.child("timestamp").value as? Long
            if (value != null && value >= date.time) {
                return@runTransaction Transaction.abort()
            }

            it.value = data
            Transaction.success(it)
        }.ignoreElement()
    }

    /**
     * For example, ("u1", "c1", "m2") gives "u1_c1_m2", and ("u1", "c1", null) gives "u1_c1".
     */
    fun getReaderName(userId: String, channelId: String, messageId: String?) = "${userId}_${getTargetName(channelId, messageId)}"

    /**
     * Gives "c1" for a null or blank messageId and "c1_m2" otherwise.
     */
    fun getTargetName(channelId: String, messageId: String?) = if (messageId.isNullOrBlank()) channelId else "${channelId}_$messageId"

    /**
     * Only forum channels use seen readers.
     */
    fun shouldUseFor(channelType: ChannelType) = channelType == ChannelType.FORUM
}
