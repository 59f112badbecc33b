/*
 * Keeps live, locally cached views of podcast categories from the Firebase categories node, either
 * every category of one feed or a single category by id. Monitors live in two MonitorStores, keyed
 * by feed id and by category id, and the watch functions return references from those stores. A
 * resumed monitor reads from the local DAO, follows Firebase, upserts what arrives into the DAO
 * and pushes events. A per-monitor dependency coordinator watches the parent feed channel and
 * copies its images into categories that lack a thumb. resume, pause and releaseAllMonitors act on
 * both stores together.
 */
package com.aldenix.core.managers

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.PodcastCategoryDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.PodcastCategory
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleDependManagerCoordinator
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

object SHPodcastCategoryManager {
    /**
     * Exposes the singleton to Java as a static getter, so Java callers do not need INSTANCE.
     */
    val instance: SHPodcastCategoryManager
        @JvmStatic
        get() = SHPodcastCategoryManager

    /**
     * Collection monitors keyed by feed id, each holding that feed's categories as uid-to-category
     * records.
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, PodcastCategory>>(16384)
    /**
     * Single-category monitors keyed by category id.
     */
    private val monitorOneHolder = MonitorStore<String, PodcastCategory>(16384)

    fun watchForCategoriesWrap(feedId: String, resumeOnCreate: Boolean = true): CategoriesMonitorWrap = CategoriesMonitorWrap(watchForCategories(feedId, resumeOnCreate))
    /**
     * The store builds a CategoriesMonitor only when it has none for feedId; otherwise the
     * existing monitor is shared, and resumeOnCreate is passed through to the store.
     */
    fun watchForCategories(feedId: String, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, CollectionMonitor.Record<String, PodcastCategory>, CategoriesMonitor> = monitorHolder.get(feedId, resumeOnCreate) {
        CategoriesMonitor(feedId)
    }

    class CategoriesMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, PodcastCategory>, CategoriesMonitor>)

    /**
     * Paged monitor whose key is the feed id; its records pair each category uid with the
     * category.
     */
    class CategoriesMonitor(feedUid: String) : FPCMonitor<String, PodcastCategory>(feedUid) {
        init {
            dependManager = (FeedDepMan())
        }


        override fun resume() {
            super.resume()
            // setup runs after super.resume, and each resume binds a newly built
            // FirebasePagingCoordinator to the query.
            setup()
        }

        private fun setup() {
            // Matches every category whose "feedId" child equals this monitor's key.
            val query = FirebasePagingCoordinator.Request.ChildEqual(FireBaseManager.returnPodcastCategoriesDataBaseReference(), "feedId", key)
            bind(FirebasePagingCoordinator(MonitorExecutor.getExecutor()), query)
        }

        /**
         * The hash code, we can use this to determine whether or not to process an update.
         * If, for example we get a data snapshot that produces this same hash, we don't process the request
         * as there's no need.
         */
        override fun hashFor(entry: PodcastCategory): String? = entry.hash0

        override fun push(e: Event<out Record<String, PodcastCategory>>) {
            // The category is prepared before the superclass handles the event, so listeners
            // receive prepared values.
            e.value?.value?.prepare()
            super.push(e)
        }

        /**
         * Local categories of this feed.
         */
        override fun getLocal(): Observable<List<Pair<String, PodcastCategory>>> {
            // The DAO query runs inside fromCallable, on whatever thread subscribes, because no
            // scheduler is set here.
            val pcd = PodcastCategoryDataAccess.getPodcastCategoryDao()
            return Observable.fromCallable {
                return@fromCallable pcd.getWithFeedId(key).map { Pair(it.uid, it) }
            }
        }

        /**
         * Remove local values that no longer exist.
         */
        override fun removeLocals(entries: List<Pair<String, PodcastCategory>>) = Observable.fromCallable {
            val pcd = PodcastCategoryDataAccess.getPodcastCategoryDao()
            val categories = entries.map { it.second }
            // The deleteAll result is discarded, and the entries passed in are emitted as the
            // removed set.
            return@fromCallable pcd.deleteAll(categories).run { entries }
        }.subscribeOn(MonitorExecutor.getScheduler())

        /**
         * Map the [DataSnapshot]s to our collection.
         * @return a [List<Triple<String, PodcastCategory, Boolean>>] collection [UID, PodcastCategory, insertResult]
         */
        override fun mapSnapshots(snapshots: List<DataSnapshot>) = Observable.fromCallable {
            val pcd = PodcastCategoryDataAccess.getPodcastCategoryDao()
            val categories = ArrayList<PodcastCategory>()

            // Store the data and also construct our list.
            snapshots.forEach {
                val snap = it as DataSnapshot
                var category: PodcastCategory? = null
                // A snapshot that cannot be read as a PodcastCategory leaves category null and is
                // skipped, so it is neither stored nor returned.
                try { category = snap.getValue(PodcastCategory::class.java) } catch (ex: Exception) {}
                category?.let {
                    // Storing the snapshot hash lets hashFor recognise a later identical snapshot
                    // and skip it.
                    it.hash0 = getHash(snap)
                    val catId = snap.key
                    if (catId != null) {
                        it.uid = catId
                        val parent = it.feedId
                        // A blank category is taken from a key of the form "<feedId>_<category>".
                        if (it.category.isNullOrBlank() && !parent.isNullOrBlank()) {
                            if (catId.startsWith(parent + "_")) {
                                // For example, feedId "f1" and key "f1_news" give category "news";
                                // a key without the "f1_" prefix leaves the category blank.
                                it.category = catId.substring(parent.length + 1)
                            }
                        }
                    }

                    if (it.name.isNullOrBlank()) {
                        // A blank or null name is stored as "Unnamed".
                        it.name = "Unnamed"
                    }

                    categories.add(it)
                }
            }

            // Insert together into our local data layer and return.
            return@fromCallable pcd.upsertAll(categories).mapIndexed { index, result -> Triple(categories[index].uid, categories[index], result >= 0) }
        }

        /**
         * Resolves each category's parent feed and fills in missing images from it.
         */
        private class FeedDepMan : CollectionDependManagerCoordinator<String, PodcastCategory, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                // Watches the feed channel; the park delay is passed through as given.
                return SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10_000)
            }

            /**
             * A category with no value or no feedId has no dependency.
             */
            override fun dependForRecord(record: Record<String, PodcastCategory>): String? = record.value?.feedId

            @Suppress("UNCHECKED_CAST")
            override fun mergeRecord(record: Record<String, PodcastCategory>, depend: Any?, mutate: Boolean): Record<String, PodcastCategory>? = (depend as? Feed)?.run {
                record.value?.let {
                    // check if mutation is needed
                    if (it.thumb != null) return@mergeRecord null
                    // insert feed data into category
                    val value = if (mutate) record else (record.copyWith(it.copy()))
                    // groupImage and thumb64 resolve to the Feed receiver of run, because the
                    // category is only the lambda parameter it.
                    value.value?.thumb = groupImage
                    value.value?.thumb64 = thumb64
                    value.value?.prepare()

                    return value
                }

                return null
            }

        }

    }

    fun watchForCategoryWrap(categoryId: String, resumeOnCreate: Boolean = true): CategoryMonitorWrap = CategoryMonitorWrap(watchForCategory(categoryId, resumeOnCreate))
    /**
     * Same lookup as watchForCategories, but keyed by category id in the single-category store.
     */
    fun watchForCategory(categoryId: String, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, PodcastCategory, CategoryMonitor> = monitorOneHolder.get(categoryId, resumeOnCreate) {
        CategoryMonitor(categoryId)
    }

    fun resume() {
        monitorHolder.resume()
        monitorOneHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
        monitorOneHolder.pause()
    }

    fun releaseAllMonitors() {
        monitorHolder.clear()
        monitorOneHolder.clear()
    }

    class CategoryMonitorWrap(val value: MonitorStore.Reference<String, PodcastCategory, CategoryMonitor>)

    /**
     * Follows one category node: emits the locally stored row first, then each relevant remote
     * change.
     */
    class CategoryMonitor(chanelUid: String) : SingleMonitor<String, PodcastCategory>(chanelUid) {
        /**
         * Hash of the last value read locally or received remotely; it lets unchanged snapshots be
         * skipped.
         */
        private var lastHash: String? = null

        init {
            dependManager = (FeedDepMan())
        }

        /**
         * A resumed monitor reports WAITING until the first remote value pushes READY.
         */
        override fun resumeStateEvent() = Monitor.StateEvent.WAITING

        override fun release() {
            super.release()
            // Clearing the hash ensures that the next remote value is not compared with stale
            // state.
            lastHash = null
            Log.d("SHManager", "SHMessageManager:MessageMonitor $key RELEASE")
        }

        override fun resume() {
            super.resume()
            setup()
        }

        private fun getQuery(): DatabaseReference {
            return FireBaseManager.returnPodcastCategoriesDataBaseReference().child(key)
        }

        private fun setup() {
            val pcd = PodcastCategoryDataAccess.getPodcastCategoryDao()
            val query = getQuery()


            // Locally stored category.
            val localEvent = Single.just(0).map {

                return@map run {
                    // Seeding lastHash from the stored row means a first remote snapshot identical
                    // to it emits nothing.
                    val local = pcd.getById(key).apply {
                        lastHash = this?.hash0
                    }

                    // A missing row is reported as REMOVED with a null value.
                    if (local == null) Event(Monitor.EventType.REMOVED, local) else Event(Monitor.EventType.UPDATED, local)
                }
            }.toObservable()

            // Category from Firebase, retried 5 seconds after each error.
            val remoteEvent = RxFbUtils.observeValueEvent(query)
                    .retryWhen {
                        // After each error the source is resubscribed five seconds later;
                        // switchMap drops a pending timer if another error arrives.
                        return@retryWhen it.switchMap {
                            return@switchMap Observable.timer(5, TimeUnit.SECONDS)
                        }
                    }
                    .observeOn(MonitorExecutor.getScheduler())
                    .flatMap { value ->

                        // Ok, we're ready to receive data.
                        pushStateEvent(Monitor.StateEvent.READY)


                        // If we already have this and the hash hasn't changed, don't push.
                        if (value.exists() && this.lastHash == getHash(value)) {
                            return@flatMap Observable.empty<Event<PodcastCategory>>()
                        }


                        // Otherwise convert to a category data class.
                        else {
                            if (value.exists()) {
                                val obj = value.getValue(PodcastCategory::class.java)
                                // Update our hash.
                                lastHash = getHash(value)

                                var eventType = Monitor.EventType.UPDATED
                                obj?.apply {
                                    hash0 = lastHash
                                    val parent = feedId
                                    // A blank category is taken from a key of the form "<feedId>_<category>".
                                    if (category.isNullOrBlank() && !parent.isNullOrBlank()) {
                                        // Same key rule as in mapSnapshots: key "f1_news" with
                                        // feedId "f1" gives category "news".
                                        if (key.startsWith("${parent}_")) {
                                            category = key.substring(parent.length + 1)
                                        }
                                    }
                                    // A negative upsert result is reported as UPDATED, and any
                                    // other result as CREATED; if obj is null the event stays
                                    // UPDATED.
                                    eventType = if (pcd.upsert(this) < 0) Monitor.EventType.UPDATED else Monitor.EventType.CREATED
                                }

                                return@flatMap Observable.just(Event(eventType, obj))
                            }
                            else {
                                // Reads the stored row so that the REMOVED event carries the last
                                // known value.
                                val local = pcd.getById(key, true)
                                // Reset so that a node that reappears with its old content is
                                // pushed again.
                                lastHash = null

                                return@flatMap Observable.just(Event(Monitor.EventType.REMOVED, local))
                            }
                        }
                    }

            // We're always going to return the local first.
            compositeDisposable.add(
                    Observable.concat(localEvent, remoteEvent)
                            .subscribeOn(MonitorExecutor.getScheduler())
                            .subscribe {
                                // Each value is prepared before push, matching the collection
                                // monitor.
                                it.value?.prepare()
                                push(it)
                            }
            )
        }


        /**
         * Single-record version of the feed dependency that fills in missing images from the
         * parent feed.
         */
        private class FeedDepMan : SingleDependManagerCoordinator<PodcastCategory, String>() {
            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                return SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10_000)
            }

            override fun dependForRecord(record: PodcastCategory): String? {
                return record.feedId
            }

            @Suppress("UNCHECKED_CAST")
            override fun mergeRecord(record: PodcastCategory, depend: Any?, mutate: Boolean): PodcastCategory? = (depend as? Feed)?.run {
                // check if mutation is needed
                if (record.thumb != null) return null
                // insert feed data into category
                return (if (mutate) record else record.copy()).apply {
                    thumb = groupImage
                    // this@run is required because, inside apply, a bare thumb64 would refer to
                    // the category's own field.
                    thumb64 = this@run.thumb64
                    prepare()
                }
            }
        }

    }
}
