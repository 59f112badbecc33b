/*
 * Publishes the current user's typing or recording state to a Firebase location chosen by channel
 * type, and watches other users' typing entries per channel or per message thread so they can be
 * shown as text. watchForTyping gets or creates a TypingMonitor from a shared MonitorStore under a
 * getKey key. On resume the monitor queries Firebase, maps child events into CREATED, UPDATED or
 * REMOVED records and pushes them, while UserDepMan attaches the matching User to each record.
 * updateTyping and cancelTyping share lastTyping to remove the previous entry and manage its
 * remove-on-disconnect handler. filterTyping drops stale entries and typingToText builds the
 * display lines.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.User
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Comparator
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object SHTypingManager {

    /**
     * Reference last written by updateTyping; it is read to remove the old entry when the user
     * types elsewhere, and cleared by cancelTyping.
     */
    private var lastTyping: DatabaseReference? = null
    /**
     * Holds one monitor per getKey result, so watchers of the same channel or thread share a
     * monitor.
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, TypingInfo>>()
    /**
     * Pairs with equal hints are ordered by their text; otherwise, when o1 is not recording, the
     * hints are compared with null treated as an empty string, and when o1 is recording it goes
     * first.
     */
    private val comparator = object: Comparator<Pair<TypingInfo, String>> {
        override fun compare(o1: Pair<TypingInfo, String>?, o2: Pair<TypingInfo, String>?): Int {
            if (o1 == null || o2 == null) return if (o1 == null) -1 else 1
            if (o1.first.hint == o2.first.hint) {
                return o1.second.compareTo(o2.second)
            } else if (!o1.first.isRecording()) {
                return (o1.first.hint ?: "").compareTo(o2.first.hint ?: "")
            } else {
                return -1
            }
        }
    }

    /**
     * Lets Java callers reach the singleton through a static call.
     */
    @JvmStatic
    fun getInstance(): SHTypingManager {
        return this
    }

    /**
     * Fields mirror the keys written by updateTyping; the no-argument constructor is what Firebase
     * needs for snapshot.getValue.
     */
    class TypingInfo(
            val id: String,
            val displayName: String,
            val channelId: String,
            val messageId: String?,
            val hint: String?,
            val ts: Long) {

        /**
         * Not a constructor value, so copy() leaves it null; mergeRecord sets it after copying.
         */
        var user: User? = null

        constructor(): this("", "", "", null, null, 0)

        /**
         * A hint of "record" selects the recording strings in both typingToText and
         * justTypingString.
         */
        fun isRecording(): Boolean {
            return hint == "record"
        }

        fun copy(): TypingInfo {
            return TypingInfo(id, displayName, channelId, messageId, hint, ts)
        }
    }

    class TypingMonitorWrap(
            val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, TypingInfo>, TypingMonitor>)

    class TypingMonitor(
            key: String,
            private val channelType: ChannelType,
            private val channelId: String,
            private val messageId: String?)
            : CollectionMonitor<String, String, TypingInfo>(key) {

        init {
            // Every record pushed by this monitor is joined with the User whose uid is the record
            // key.
            dependManager = (UserDepMan())
        }

        private class UserDepMan : CollectionDependManagerCoordinator<String, TypingInfo, String>() {
            /**
             * The user's own uid reuses a copy of the current-user monitor; any other uid gets a
             * profile watch with a park delay of 10000.
             */
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                return if (SHProfileManager.checkIfSelf(key)) {
                    SHUserManager.copyCurrentUserMonitor()
                } else {
                    SHProfileManager.watchForUser(key, true).setParkDelay(10000)
                }
            }

            /**
             * The record key is the snapshot key, which updateTyping sets to the writer's uid.
             */
            override fun dependForRecord(record: CollectionMonitor.Record<String, TypingInfo>): String {
                return record.key
            }

            /**
             * Returns null when the dependency is not a User or the record has no value; without
             * mutate the value is copied so the stored record stays unchanged.
             */
            override fun mergeRecord(record: CollectionMonitor.Record<String, TypingInfo>, depend: Any?, mutate: Boolean): CollectionMonitor.Record<String, TypingInfo>? {
                val user = depend as? User ?: return null
                val value = record.value ?: return null
                // Do copy if not mutate
                val tryRecord = if (mutate) record else record.copyWith(value.copy())
                tryRecord.value?.user = user

                return tryRecord
            }
        }

        /**
         * A non-blank messageId queries by messageId, otherwise by channelId; an unsupported
         * channel type gives null and setup subscribes to nothing.
         */
        private fun getQuery(): Query? {
            val ref = getRefForType(channelType) ?: return null
            return when {
                (messageId?.isNotBlank() == true) -> {
                    ref.orderByChild("messageId").equalTo(messageId) }
                else -> {
                    ref.orderByChild("channelId").equalTo(channelId) }
            }
        }

        /**
         * Each resume runs setup again, adding a fresh subscription to compositeDisposable.
         */
        override fun resume() {
            super.resume()
            setup()
        }

        /**
         * Entries keyed by the excluded user's uid are dropped; a null except keeps every entry.
         */
        fun getTypingListEvent(except: User?): Observable<List<TypingInfo>> {
            return getEventMappedCollectionSource { data ->
                data.filter { it.key != except?.uid }
                        .mapNotNull { it.value.value } }
        }

        private fun setup() {
            getQuery()?.let { typingQuery ->
                compositeDisposable.add(watch(typingQuery)
                        .subscribeOn(MonitorExecutor.getScheduler())
                        .subscribe { push(it) })
            }
        }

        private fun watch(query: Query): Observable<Monitor.Event<CollectionMonitor.Record<String, TypingInfo>>> {
            // Only entries whose messageId matches this monitor's are kept
            val filterMessageId = messageId
                    ?.takeUnless { it.isBlank() }
            return RxFbUtils.observeChildEvent(query, false)
                    .retryWhen { errors -> errors.switchMap { Observable.timer(5, TimeUnit.SECONDS) } }
                    .observeOn(MonitorExecutor.getScheduler())
                    .filter { (filterMessageId == it.snapshot.child("messageId").value) }
                    .map {
                        when (it.type) {
                            RxFbUtils.ChildEventType.ADDED,
                            RxFbUtils.ChildEventType.MOVED,
                            RxFbUtils.ChildEventType.CHANGED -> {
                                // A snapshot that fails to parse yields a record with a null value
                                // rather than an error.
                                val value = try { it.snapshot.getValue(TypingInfo::class.java) } catch (e: Exception) { null }
                                val stored = getStoredById(it.snapshot.key!!)
                                val type = when {
                                    // A key with no stored record, or with a stored null value,
                                    // counts as new.
                                    stored == null || stored.value == null -> Monitor.EventType.CREATED
                                    else -> Monitor.EventType.UPDATED }
                                Monitor.Event(type, CollectionMonitor.Record(it.snapshot.key!!, value))
                            }
                            RxFbUtils.ChildEventType.REMOVED -> {
                                val stored = getStoredById(it.snapshot.key!!)
                                // The removal event carries the previously stored value, or null
                                // if nothing was stored.
                                Monitor.Event(Monitor.EventType.REMOVED, CollectionMonitor.Record(it.snapshot.key!!, stored?.value))
                            }
                        }
                    }
        }
    }

    fun getTypingMonitor(channelId: String, messageId: String?): TypingMonitor? {
        val key = getKey(channelId, messageId)
        return monitorHolder.find(key) as? TypingMonitor
    }

    fun getKey(channelId: String, messageId: String?): String {
        // For example, ("c1", "m2") gives "c1_m2", while a null or blank messageId gives "c1".
        return if (messageId != null && !messageId.isBlank()) "${channelId}_${messageId}" else channelId
    }

    fun watchForTyping(channelType: ChannelType, channelId: String, messageId: String?): MonitorStore.Reference<String, CollectionMonitor.Record<String, TypingInfo>, TypingMonitor> {
        val key = getKey(channelId, messageId)
        // The factory runs only when no monitor exists for the key, and it receives that key.
        return monitorHolder.get(key, true) { TypingMonitor(it, channelType, channelId, messageId) }
    }

    fun watchForTypingWrap(channelType: ChannelType, channelId: String, messageId: String?): TypingMonitorWrap {
        return TypingMonitorWrap(watchForTyping(channelType, channelId, messageId))
    }

    fun releaseTypingMonitor(monitor: TypingMonitor, restartOnRelease: Boolean = false) {
        // The monitor is parked with a delay of 10000 instead of being destroyed at once.
        monitorHolder.park(monitor, restartOnRelease, 10000)
    }

    fun releaseAllMonitors() {
        monitorHolder.clear()
    }

    fun pause() {
        monitorHolder.pause()
    }

    fun resume() {
        monitorHolder.resume()
    }

    /**
     * Only GROUP, FORUM and FEED have typing locations; other types give null.
     */
    fun getRefForType(channelType: ChannelType): DatabaseReference? {
        return when (channelType) {
            ChannelType.GROUP -> FireBaseManager.getChannelTypingRef()
            ChannelType.FORUM -> FireBaseManager.getForumTypingRef()
            ChannelType.FEED -> FireBaseManager.getFeedTypingRef()
            else -> null
        }
    }

    fun updateTyping(user: User, channelType: ChannelType, userChannelType: ChannelType, channelId: String, messageId: String?, hint: String?)
            : Completable {
        // Unsupported types fail the Completable rather than throwing.
        val typingRef = getRefForType(channelType) ?: return Completable.error(IllegalArgumentException("Channel type is not supported"))
        val fullTypingRef = typingRef.child(user.uid)
        // When the target differs from lastTyping, the old entry is removed, its disconnect
        // handler is cancelled, and remove-on-disconnect is registered for the new entry; repeat
        // writes to the same entry skip all three.
        val removeExisting = when {
            fullTypingRef != lastTyping -> {
                (lastTyping?.let { RxFbUtils.removeValue(it).andThen(RxFbUtils.onDisconnectCancel(it)) } ?: Completable.complete())
                        .andThen(RxFbUtils.onDisconnectRemoveValue(fullTypingRef))
            }
            else -> {
                Completable.complete()
            }
        }.doOnComplete { lastTyping = fullTypingRef }
        // ts uses the server timestamp; a blank messageId is stored as null so channel-level
        // monitors, which keep only null messageIds, see the entry.
        return removeExisting.andThen(RxFbUtils.updateChildValues(typingRef.child(user.uid), mapOf(
                "id" to user.uid,
                "displayName" to UserUtils.getUserChannelData(user, userChannelType).name,
                "ts" to ServerValue.TIMESTAMP,
                "channelId" to channelId,
                "messageId" to if (messageId != null && !messageId.isBlank()) messageId else null,
                "hint" to hint
        )))
    }

    fun cancelTyping(): Completable {
        return (lastTyping
                ?.let { last ->
                    RxFbUtils.removeValue(last)
                            .andThen(RxFbUtils.onDisconnectCancel(last))
                            .doOnComplete {
                                // Cleared only if no later updateTyping replaced lastTyping while
                                // the removal ran.
                                if (last == lastTyping) {
                                    lastTyping = null
                                }
                            }
                } ?: Completable.complete())
    }

    @JvmOverloads
    fun filterTyping(list: List<TypingInfo>, lastKnown: Map<String, Long>? = null): List<TypingInfo> {
        // With lastKnown, an entry survives only if its ts is newer than the value known for its
        // id; an unknown id compares against ts - 1 and always passes.
        val ts = SHClockManager.getCurrentTimeWithOffset()
        return list.asSequence()
                .run {
                    when {
                        lastKnown != null -> filter {
                            it.ts > (lastKnown[it.id] ?: (it.ts - 1))
                        }
                        else -> this
                    }
                }
                .filter {
                    // Entries older than 8000 against the offset clock are dropped: at now 20000,
                    // ts 13000 stays (7000) and ts 11000 goes (9000).
                    ts - it.ts < 8000
                }.toList()
    }

    private fun typingToText(t: TypingInfo, max: Int,
                             channelType: ChannelType,
                             renames: Map<String, String>): String {
        val app = AldenixBuddyApplication.getInstance()

        // Name precedence is renames first, then the attached user's channel name, then the stored
        // displayName.
        var displayName = t.displayName
        t.user?.let { displayName = UserUtils.getUserChannelData(it, channelType).name }
        renames[t.id]?.let { displayName = it }

        return if (t.isRecording()) {
            // The name is shortened to max characters by ellipsizeSplit before formatting.
            app.getString(R.string.typing_user_recording, StringUtils.ellipsizeSplit(displayName, max, ""))
        } else {
            app.getString(R.string.typing_user_typing, StringUtils.ellipsizeSplit(displayName, max, ""))
        }
    }

    @JvmOverloads
    fun typingToText(list: List<TypingInfo>,
                     channelType: ChannelType?,
                     renames: Map<String, String> = mapOf()): List<String> {
        val app = AldenixBuddyApplication.getInstance()

        // A null channel type falls back to GROUP for name lookup.
        val type = channelType ?: ChannelType.GROUP

        // Zero entries give no lines and one gives one line; two give both lines sorted by
        // comparator; with four entries the first sorted line is followed by the plural text for 3
        // others.
        return when (list.size) {
            0 -> listOf()
            1 -> listOf(typingToText(list.first(), 12, type, renames))
            2 -> list
                    .map { Pair(it, typingToText(it, 12, type, renames)) }
                    .sortedWith(comparator)
                    .map { it.second }
            else -> {
                val countMinusOne = (list.size - 1)
                val more = list
                        .map { Pair(it, typingToText(it, 12, type, renames)) }
                        .sortedWith(comparator)
                        .first()
                val others = app.resources.getQuantityString(R.plurals.typing_users_typing, countMinusOne, countMinusOne)
                return listOf(more.second, others)
            }
        }
    }

    /**
     * Names no user, only whether the entry is recording or typing.
     */
    fun justTypingString(info: TypingInfo): String {
        val app = AldenixBuddyApplication.getInstance()
        return if (info.isRecording()) {
            app.getString(R.string.recording)
        } else {
            app.getString(R.string.typing)
        }
    }
}
