/*
 * Keeps a live, locally stored list of a feed's podcasts, optionally limited to one category.
 * watchForPodcasts hands out shared references to one PodcastsMonitor per feed and category from a
 * MonitorStore. On resume, the monitor queries the feed's messages in Firebase through a paging
 * coordinator and keeps the podcast messages. It stores them and their messages in the local
 * database, and its local side reads them back joined. ForumDepMan attaches each podcast's linked
 * forum. Shared preferences keep the library open time for each feed.
 */
package com.aldenix.core.managers

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.db.dataAccess.PodcastDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Podcast
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable

/**
 * A feed's podcasts: the podcast messages of the feed, optionally of one category, mirrored into
 * the local podcasts table.
 */
object SHPodcastManager {

    /**
     * Keyed by feed and category, so equal arguments share one monitor: feed f1 with category news
     * is f1/news, and with none it is f1/.
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Podcast>>()

    private val libraryPreferences by lazy {
        AldenixBuddyApplication.getInstance().getSharedPreferences("podcastLibrary", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getInstance() = this

    /** When the user last opened the feed's podcast library, 0 if never. */
    fun getLibraryOpenTime(id: String): Long = libraryPreferences.getLong(id, 0L)

    fun updateLibraryOpenTime(id: String) {
        // Stores the clock manager's offset-adjusted current time under the feed id; apply writes
        // it asynchronously.
        libraryPreferences.edit().putLong(id, SHClockManager.getInstance().getCurrentTimeWithOffset()).apply()
    }

    fun watchForPodcasts(feedId: String, resumeOnCreate: Boolean) = watchForPodcasts(feedId, null, resumeOnCreate)

    fun watchForPodcasts(feedId: String, category: String?, resumeOnCreate: Boolean): MonitorStore.Reference<String, CollectionMonitor.Record<String, Podcast>, PodcastsMonitor> =
            monitorHolder.get("$feedId/${category ?: ""}", resumeOnCreate) { key -> PodcastsMonitor(key, feedId, category) }

    fun watchForPodcastsWrap(feedId: String, resumeOnCreate: Boolean) = PodcastsMonitorWrap(watchForPodcasts(feedId, resumeOnCreate))

    fun resume() {
        monitorHolder.resume()
    }

    class PodcastsMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Podcast>, PodcastsMonitor>)

    class PodcastsMonitor(key: String, val feedId: String, val category: String?) : FPCMonitor<String, Podcast>(key) {

        init {
            // Every record is merged with its linked forum through ForumDepMan.
            dependManager = (ForumDepMan())
        }

        override fun resumeStateEvent(): Monitor.StateEvent = Monitor.StateEvent.WAITING

        override fun resume() {
            // Each resume binds a new paging coordinator after the base class resumes.
            super.resume()
            setup()
        }

        private fun setup() {
            val ref = FireBaseManager.returnFeedTweetDataBaseReference().child(feedId)
            // With a category, the query matches that podcastCategory; without one, it matches
            // every child whose type is podcast.
            val request = if (category != null) {
                FirebasePagingCoordinator.Request.ChildEqual(ref, "podcastCategory", category)
            } else {
                FirebasePagingCoordinator.Request.ChildEqual(ref, "type", "podcast")
            }
            bind(FirebasePagingCoordinator(MonitorExecutor.getExecutor()), request)
        }

        /**
         * The snapshot hash recorded when the podcast was mapped.
         */
        override fun hashFor(entry: Podcast): String? = entry.hash0

        /**
         * Joins each stored podcast with its message and category. No scheduler is set, so this
         * runs wherever the caller subscribes.
         */
        override fun getLocal(): Observable<List<Pair<String, Podcast>>> = Observable.fromCallable {
            val dao = PodcastDataAccess.getPodcastDao()
            val tuples = if (category != null) dao.findByFeedIdAndCategoryExt(feedId, category) else dao.findByFeedIdExt(feedId)
            tuples.map { tuple ->
                tuple.podcast.also {
                    it.attachedMessage = tuple.message
                    it.attachedCategory = tuple.category
                }.let { it.id to it }
            }
        }

        override fun removeLocals(entries: List<Pair<String, Podcast>>): Observable<List<Pair<String, Podcast>>> =
                Observable.fromCallable {
                    // Deletes the given podcasts and emits the same entries on the monitor
                    // scheduler.
                    PodcastDataAccess.getPodcastDao().deleteAll(entries.map { it.second })
                    entries
                }.subscribeOn(MonitorExecutor.getScheduler())

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Podcast, Boolean>>> =
                Observable.fromCallable {
                    // Snapshots that fail to decode, or are not podcast messages, are dropped.
                    val podcasts = snapshots.mapNotNull { snap ->
                        val msg = MessageUtils.decode(snap)?.takeIf { it.numType == PacketBase.TYPE_PODCAST }
                        msg?.let {
                            Podcast().apply {
                                id = it.id
                                feedId = this@PodcastsMonitor.feedId
                                category = it.podcastCategory
                                attachedMessage = it
                                hash0 = snap.getHash()
                            }
                        }
                    }
                    // Messages are written before the podcasts that carry them.
                    MessageDataAccess.getMessageDao().upsertAll(podcasts.map { it.attachedMessage })
                    val saves = PodcastDataAccess.getPodcastDao().upsertAll(podcasts)
                    // Save results line up by index with podcasts; a result of zero or more counts
                    // as saved.
                    saves.indices.map { Triple(podcasts[it].id, podcasts[it], saves[it] >= 0) }
                }

        /** The forum a podcast is linked to, as the message monitors fill it. */
        private class ForumDepMan : CollectionDependManagerCoordinator<String, Podcast, String>() {
            /**
             * Each linked forum is watched through a forum channel monitor.
             */
            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FORUM, true).setParkDelay(10_000)

            /**
             * A podcast with no attached message or no linked forum id has no dependency.
             */
            override fun dependForRecord(record: CollectionMonitor.Record<String, Podcast>) = record.value?.attachedMessage?.linkedForumId

            override fun mergeRecord(record: CollectionMonitor.Record<String, Podcast>, depend: Any?, mutate: Boolean): CollectionMonitor.Record<String, Podcast>? {
                // With mutate, the record's own podcast is changed and the same record returned;
                // otherwise a copy is changed and wrapped in a new record. A depend that is not a
                // Forum clears the link, and a record with no value yields null.
                val podcast = (if (mutate) record.value else record.value?.copy()) ?: return null
                podcast.attachedMessage?.linkedForum = depend as? Forum
                return if (mutate) record else record.copyWith(podcast)
            }
        }
    }
}
