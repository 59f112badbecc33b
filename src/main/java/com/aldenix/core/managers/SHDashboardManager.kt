/*
 * Builds the dashboard message stream by merging per-feed message monitors into one
 * DashboardMonitor. Feeds come from two sources: the user's FEED channels that the user does not
 * administer, and suggested feeds read from Firebase, each with a limit and cached in shared
 * preferences. While the user follows no such feed the dashboard is in suggestion mode and shows
 * the suggested feeds, whose messages are marked recommended and capped per stream and day. The
 * first followed feed drops the suggestions and leaves that mode, and removing the last one brings
 * them back. start(userId) sets all of this up once and stop() tears it down.
 */
package com.aldenix.core.managers

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.DateUtils
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.comparators.MessageComparator
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MergedCollectionMonitor
import com.aldenix.core.monitor.MergedMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorIndex
import com.aldenix.core.monitor.MonitorStore
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.Date
import java.util.concurrent.TimeUnit

object SHDashboardManager {

    /**
     * Holds the suggestion and channel subscriptions made in start(); stop() clears it.
     */
    val disposable = CompositeDisposable()

    // Handle user's feeds => Dash
    private var feedMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, out MergedMonitor<String, StreamBase>>? = null
    /**
     * Reference to the merged dashboard monitor; a non-null value means start() has run.
     */
    private var dashMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, DashboardMonitor>? = null
    /**
     * Open message-monitor references by feed id, for user and suggested feeds alike;
     * attachInternal and detachInternal keep this map and the dashboard in step.
     */
    private val dashMonitors = HashMap<String, MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, SHMessageManager.MessagesMonitor>>()

    /**
     * Carries the current suggestion mode, starting at true; toSerialized lets setSuggestionMode
     * emit from any thread.
     */
    private val suggestionSubject: Subject<Boolean> = BehaviorSubject.createDefault(true).toSerialized()
    /**
     * Suggested feed ids with their limits, as passed to the last checkSuggestions call.
     */
    private var feedSuggestions = HashMap<String, Int>()
    /**
     * Feeds the user follows without administering them; whether this set is empty decides the
     * suggestion mode.
     */
    private val userFeedSet: MutableSet<String> = LinkedHashSet()
    /**
     * Suggested feeds, kept whether or not they are attached, so they can be attached again when
     * suggestion mode returns.
     */
    private val suggestionFeedSet: MutableSet<String> = LinkedHashSet()
    private var suggestionMode: Boolean = true

    // Allow override next dashboard filter
    private var overrideMode: ChannelType? = null


    @Suppress("JoinDeclarationAndAssignment")
    @JvmStatic
    val instance: SHDashboardManager

    init {
        instance = this
    }

    val dashboardMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, DashboardMonitor>
        get() {
            // Each read asks SHMessageManager for the merged monitor under the DASHBOARD key, with
            // the lambda building a DashboardMonitor, and casts the result to the concrete
            // reference type.
            val ref = SHMessageManager.getInstance().getMergedMonitor("DASHBOARD", true) {
                DashboardMonitor(it)
            }
            return ref as MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, DashboardMonitor>
        }

    val dashboardMonitorWrap: DashboardMonitorWrap
        get() = DashboardMonitorWrap(dashboardMonitor)

    fun start(userId: String) {
        // A second start() without stop() in between does nothing.
        if (dashMonitor != null) return

        // Must be set before the cached suggestions are attached, because attachInternal links a
        // monitor to the dashboard only when dashMonitor is present.
        dashMonitor = dashboardMonitor
        // Attaches the suggestions cached in preferences before the Firebase read arrives.
        checkSuggestions(loadSuggestion())
        // After an error the observation is resubscribed 5 seconds later.
        disposable.add(RxFbUtils.observeValueEvent(FireBaseManager.getFeedSuggestionRef())
                .retryWhen { it.switchMap { Observable.timer(5, TimeUnit.SECONDS) } }
                .observeOn(BackgroundExecutor.getScheduler())
                .map {
                    val map = HashMap<String, Int>()

                    for (child in it.children) {
                        // Missing or unreadable counts become 2 and every value is clamped to
                        // 2..40; for example 0 becomes 2 and 100 becomes 40.
                        val v = try {
                            child.getValue(Int::class.java) ?: 2
                        } catch (e: Exception) {
                            2
                        }.coerceIn(2, 40)
                        val key = child.key
                        if (key != null) {
                            map[key] = v
                        }
                    }
                    map
                }
                .subscribe(
                        { saveSuggestion(checkSuggestions(it)) },
                        { it.printStackTrace() }
                ))

        val feed = SHChannelManager.getInstance().watchForUserChannels(ChannelType.FEED, true)
        // A removed channel detaches its feed, while an added or changed one attaches it unless
        // this user administers it; attaching the same feed again is harmless because
        // attachInternal skips feeds already open.
        feed.get()?.let {
            disposable.add(it.eventSource
                    .subscribe { event ->
                        event.value?.key?.let { key ->
                            if (event.type == Monitor.EventType.REMOVED) {
                                detach(key, false)
                            } else {
                                (event.value.value as? Feed)?.let { fd ->
                                    if (fd.adminId != userId) {
                                        attach(key, false)
                                    }
                                }
                            }
                        }
                    })
        }

        feedMonitor = feed
    }

    fun stop() {
        // Detaches and closes every feed monitor, then returns to suggestion mode with no user
        // feeds; feedSuggestions and suggestionFeedSet are kept, so the next start() compares
        // against them.
        disposable.clear()

        synchronized(this) {
            val it = dashMonitors.values
            it.forEach { e ->
                e.get()?.let { dashMonitor?.get()?.detach(it, false) }
                e.close()
            }
            dashMonitors.clear()
            userFeedSet.clear()
            setSuggestionMode(true)
        }

        dashMonitor?.let {
            it.close()
            dashMonitor = null
        }

        feedMonitor?.let {
            it.close()
            feedMonitor = null
        }
    }

    /**
     * distinctUntilChanged drops repeated values, and the BehaviorSubject gives each new
     * subscriber the current mode at once.
     */
    val suggestionState: Observable<Boolean>
        get() = suggestionSubject.distinctUntilChanged()

    val suggestionStateValue: Boolean
        get() = suggestionMode

    private val suggestionPreference: android.content.SharedPreferences
        get() = AldenixBuddyApplication.getInstance().applicationContext
                .getSharedPreferences("feed_suggestion", android.content.Context.MODE_PRIVATE)


    private fun loadSuggestion(): HashMap<String, Int> {
        // With nothing saved, the default "{}" yields an empty map.
        val str = suggestionPreference.getString("json", "{}")
        return Gson()
                .fromJson<HashMap<String, Int>>(str, object : TypeToken<HashMap<String, Int>>() {}.getType())
    }

    fun saveSuggestion(map: HashMap<String, Int>) {
        // If serialization fails an empty object is stored; apply() writes asynchronously.
        val str: String = try {
            Gson().toJson(map)
        } catch (e: Exception) {
            "{}"
        }

        suggestionPreference
                .edit()
                .putString("json", str)
                .apply()
    }

    @Synchronized
    private fun checkSuggestions(map: HashMap<String, Int>): HashMap<String, Int> {
        // Feeds present before but missing from the new map are detached as suggestions; for
        // example, old {a, b} and new {b, c} detaches a. Every feed in the new map is then
        // attached, and because attachInternal skips feeds already open, a feed that stays keeps
        // the limit it was attached with.
        val delItems = feedSuggestions.keys.subtract(map.keys)
        delItems.forEach { detach(it, true) }

        feedSuggestions = map
        map.forEach { attach(it.key, true) }

        return map
    }

    /**
     * Passes the date to checkPaging on every open feed monitor.
     */
    @Synchronized
    fun starve(date: Date) {
        dashMonitors.forEach {
            it.value.get()?.checkPaging(date)
        }
    }

    @Synchronized
    private fun attach(feedId: String, suggestion: Boolean = false) {
        // Suggested feeds are shown only in suggestion mode, each with its limit. A user feed ends
        // suggestion mode: all suggested feeds are detached first and the user feed is then
        // attached with no limit, so a feed that is both is attached again without a limit.
        if (suggestion) {
            suggestionFeedSet.add(feedId)

            if (suggestionMode) {
                attachInternal(feedId, feedSuggestions[feedId])
            }
        } else {
            userFeedSet.add(feedId)

            if (suggestionMode) {
                suggestionFeedSet.forEach { detachInternal(it) }
                setSuggestionMode(false)
            }

            attachInternal(feedId)
        }
    }

    @Synchronized
    private fun detach(feedId: String, suggestion: Boolean = false) {
        // A suggested feed is detached only in suggestion mode, because otherwise any open monitor
        // for it belongs to the user feed. Removing the last user feed attaches all suggested
        // feeds again with their limits and turns suggestion mode back on.
        if (suggestion) {
            suggestionFeedSet.remove(feedId)

            if (suggestionMode) {
                detachInternal(feedId)
            }
        } else {
            userFeedSet.remove(feedId)
            detachInternal(feedId)
            if (!suggestionMode && userFeedSet.isEmpty()) {
                suggestionFeedSet.forEach {
                    attachInternal(it, feedSuggestions[it])
                }
                setSuggestionMode(true)
            }
        }
    }

    private fun setSuggestionMode(value: Boolean) {
        suggestionMode = value
        suggestionSubject.onNext(value)
    }

    private fun detachInternal(feedId: String) {
        // Besides closing the reference, this clears the feed's limit and detaches its monitor
        // from the merged dashboard.
        dashMonitors.remove(feedId)?.let {
            it.close()
            val monitor = dashMonitor?.get() ?: return
            monitor.removeLimit(feedId)
            monitor.detach(it.get(), true)
        }
    }

    private fun attachInternal(feedId: String, limit: Int? = null) {
        if (!dashMonitors.containsKey(feedId)) {
            val ref = SHMessageManager.getInstance().watchForMessages(feedId, null, ChannelType.FEED, true)
            dashMonitors[feedId] = ref

            dashMonitor?.get()?.let {
                // A limit marks the feed as suggested, so its records go through
                // MessageRecommended; without a limit, any old limit is cleared and records are
                // attached as they are.
                if (limit != null) {
                    it.setLimit(feedId, limit)
                    it.attach(ref.get(), MessageRecommended())
                } else {
                    it.removeLimit(feedId)
                    it.attach(ref.get())
                }
            }
        }
    }

    /**
     * One-shot override: takeOverrideType returns the stored type and clears it under the same
     * lock, so only one caller receives it.
     */
    @Synchronized
    fun setOverrideType(type: ChannelType?) {
        overrideMode = type
    }

    @Synchronized
    fun takeOverrideType(): ChannelType? {
        val value = overrideMode
        overrideMode = null

        return value
    }

    /**
     * Keeps every merged message in an index ordered by MessageComparator DESC and sets isHidden
     * on recommended messages of limited streams: within one day, an entry is hidden once at least
     * limit later entries in the index come from the same stream and are recommended.
     */
    class DashboardMonitor(key: String) : MergedCollectionMonitor<String, String, Message>(key) {

        companion object {
            private const val TAG = "DashboardMonitor"
        }

        private var dumpN = 0
        /**
         * Sorted index of all stored messages; every position used by the methods below is a
         * position in this index.
         */
        private val timestamps = MonitorIndex<String, Message>(CollectionMonitor.wrapComparator(MessageComparator(MessageComparator.Type.DESC)))
        /**
         * Limits keyed by feed id here and read back by message streamId in limit().
         */
        private val limits = LinkedHashMap<String, Int>()
        /**
         * Day offset of each message key from origin, filled lazily by dayOf and dropped when the
         * message is removed.
         */
        private val dayCache = LinkedHashMap<String, Long>()
        /**
         * Reference time for the day offsets, fixed when the monitor is built.
         */
        private val origin = Date()
        private val dumpMap = LinkedHashMap<String, String>()

        // Logs the index as one line: stream label, hidden mark, day offset, with the entry at pos bracketed
        private fun dump(pos: Int) {
            val string = timestamps.index.mapIndexedNotNull { n, record ->
                record.value?.let { msg ->
                    msg.streamId?.let { streamId ->
                        val id: Any = dumpMap[streamId] ?: dumpN.also {
                            dumpMap[streamId] = (it + 65).toChar().toString()
                            dumpN++
                        }
                        Triple(n, id, msg.isHidden)
                    }
                }
            }.joinToString("") { (n, id, hidden) ->
                val day = dayOf(n) ?: 777L
                if (hidden) {
                    if (n == pos) "[<x${id}x> $day]" else "[x${id}x $day]"
                } else {
                    if (n == pos) "[<$id> $day]" else "[$id $day]"
                }
            }
            Log.d(TAG, string)
        }

        @Synchronized
        private fun clearData() {
            timestamps.clear()
            dayCache.clear()
        }

        /**
         * Also drops the index and the day cache.
         */
        override fun release() {
            super.release()
            clearData()
        }

        internal fun setLimit(feedId: String, limit: Int) {
            limits[feedId] = limit
        }

        internal fun removeLimit(feedId: String) {
            limits.remove(feedId)
        }

        override fun onStoreAdded(value: CollectionMonitor.Record<String, Message>, trace: Monitor.Trace?, isReplace: Boolean) {
            // store returns the new entry's position; the entry's own hidden flag is set without
            // an event, while earlier entries whose flag changes do emit UPDATED.
            process(timestamps.store(value), false)
        }

        override fun onStoreRemoved(value: CollectionMonitor.Record<String, Message>, trace: Monitor.Trace?, isReplace: Boolean) {
            // Only an entry that is found gets removed, and the entry that then occupies its
            // position is evaluated again, with events.
            val n = timestamps.search(value, true)
            dayCache.remove(value.key)

            if (n >= 0) {
                timestamps.remove(n)
                process(n, true)
            }
        }

        private fun process(fromN: Int, emitChanges: Boolean) {
            if (fromN < 0 || fromN >= timestamps.size) return

            var n = fromN
            // Entries whose stream has no limit are never evaluated, so their hidden flag stays
            // untouched.
            val limit = limit(n) ?: return

            // Sets the flag of the entry itself, then walks back through earlier entries of the
            // same stream and day and computes each one again.
            var hid = checkHidden(n, limit)
            var changed = timestamps[n].value?.let {
                val o = it.isHidden != hid
                it.isHidden = hid
                o
            } ?: false

            if (emitChanges && changed) {
                subject.onNext(Monitor.Event(Monitor.EventType.UPDATED, timestamps[n]))
            }

            do {
                n = prev(n) ?: break
                changed = timestamps[n].value?.let {
                    // The walk ends when a visible entry is followed by an earlier entry that is
                    // already hidden; entries before that point are left as they are.
                    if (!hid && it.isHidden) return
                    hid = checkHidden(n, limit)
                    val o = it.isHidden != hid
                    it.isHidden = hid
                    o
                } ?: false

                if (changed) {
                    subject.onNext(Monitor.Event(Monitor.EventType.UPDATED, timestamps[n]))
                }

            } while (true)
        }

        /**
         * Finds the next later position holding a recommended message from the same stream; a
         * change of day, or an entry without a server timestamp, ends the search with null.
         */
        private fun next(pos: Int): Int? {
            if (pos < 0 || pos >= timestamps.size) return null
            for (n in pos + 1 until timestamps.size) {
                if (checkStop(pos, n)) return null // Only in first day
                if (compare(pos, n)) return n
            }
            return null
        }

        /**
         * Same search as next(), moving toward position 0.
         */
        private fun prev(pos: Int): Int? {
            if (pos < 0 || pos >= timestamps.size) return null
            for (n in pos - 1 downTo 0) {
                if (checkStop(pos, n)) return null // Only in first day
                if (compare(pos, n)) return n
            }
            return null
        }

        /**
         * Counts how many next() steps can be taken from startPos, stopping at limit. For example,
         * with limit 2 and same-stream recommended entries on one day at positions 3, 5 and 8,
         * position 3 reaches 5 and then 8 and gets 2, position 5 gets 1 and position 8 gets 0, so
         * checkHidden hides only position 3.
         */
        private fun calcRank(startPos: Int, limit: Int): Int {
            val resolver = { n: Int -> if (n >= 0) next(n) else null }

            var n = 0
            var cur: Int? = startPos

            do {
                cur = resolver(cur ?: break)
            } while (cur != null && ++n < limit)

            return n
        }

        /**
         * Day difference between the message's server timestamp and origin, cached by message key;
         * null when the message has no server timestamp.
         */
        private fun dayOf(pos: Int): Long? {
            val key = timestamps[pos].key
            dayCache[key]?.let { return it }

            val st = timestamps[pos].value?.serverTimestampDate
            if (st != null) {
                val v = DateUtils.getDifferenceDays(st, origin)
                dayCache[key] = v
                return v
            }

            return null
        }

        private fun checkStop(pos: Int, other: Int): Boolean {
            val d1 = dayOf(pos) ?: return true
            val d2 = dayOf(other) ?: return true

            // Entries on different days, or an entry with no day, end the scan.
            return d1 != d2
        }

        private fun compare(pos: Int, other: Int): Boolean {
            val m1 = timestamps[pos].value ?: return false
            val m2 = timestamps[other].value ?: return false

            // Only pairs of recommended messages count, so messages not marked by
            // MessageRecommended never rank.
            if (!m1.isRecommended || !m2.isRecommended) return false

            return m1.streamId == m2.streamId
        }

        private fun limit(pos: Int): Int? {
            return timestamps[pos].value?.streamId?.let { limits[it] }
        }

        private fun checkHidden(pos: Int, limit: Int): Boolean {
            return calcRank(pos, limit) >= limit
        }
    }

    class DashboardMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, DashboardMonitor>)

    /**
     * Tracker for suggested feeds: each event is passed on with a new Record whose message is a
     * copy() with isRecommended set, which is what DashboardMonitor ranks.
     */
    class MessageRecommended : MergedCollectionMonitor.SetTracker<String, String, Message>() {
        override fun push(merged: MergedCollectionMonitor<String, String, Message>, e: Monitor.Event<out CollectionMonitor.Record<String, Message>>) {
            val type = e.type
            val value = e.value?.let {
                val copy = it.value?.copy()
                copy?.isRecommended = true
                CollectionMonitor.Record(it.key, copy)
            }

            super.push(merged, Monitor.Event(type, value))
        }
    }
}
