/*
 * Keeps live lists of categories from the Firebase categories node and writes category edits back
 * to it. watchForCategories hands out shared CategoryMonitor references from one MonitorStore,
 * keyed by feed id or by the no-feed key. Each monitor pages the Firebase children whose feedId
 * matches, mirrors them through the category DAO, and joins each category with its feed record so
 * the feed's group image becomes the icon. start() must run before getCategories(),
 * updateThumb64() or updateExistingThumb64(), because those read the no-feed monitor kept in the
 * monitor field.
 */
package com.aldenix.core.managers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.R
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.CategoryDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.comparators.CategoryComparator
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import com.aldenix.core.service.RxTaskService

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.util.UUID
import java.util.concurrent.TimeUnit

object SHCategoryManager {

    class CategoryMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, CategoryMonitor>)

    // Monitor key used when watching categories that belong to no feed
    private const val CATEGORY_MONITOR = "/CATEGORY_MONITOR/"

    @JvmStatic
    fun getInstance(): SHCategoryManager = this

    /**
     * Shared by every watchForCategories call, so callers asking for the same key share one
     * CategoryMonitor; resume() and pause() below are forwarded to it.
     */
    private val monitorHolder: MonitorStore<String, CollectionMonitor.Record<String, Category>> = MonitorStore()

    /**
     * Reference opened by start() for categories with no feed; getCategories() fails while this is
     * null.
     */
    private var monitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, CategoryMonitor>? = null

    fun watchForCategories(
        feedId: String?,
        resumeOnCreate: Boolean = true
    ): MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, CategoryMonitor> {
        // A null feedId maps to CATEGORY_MONITOR, so every no-feed caller uses the same store
        // entry; the lambda builds the CategoryMonitor for the key.
        return monitorHolder
            .get(feedId ?: CATEGORY_MONITOR, resumeOnCreate) { CategoryMonitor(it) }
    }

    fun watchForCategoriesWrap(
        feedId: String?,
        resumeOnCreate: Boolean = true
    ): CategoryMonitorWrap {
        return CategoryMonitorWrap(watchForCategories(feedId, resumeOnCreate))
    }

    fun resume() {
        monitorHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
    }

    fun start() {
        // Closing any earlier reference first keeps repeated start() calls from leaving references
        // open.
        stop()
        monitor = watchForCategories(null, true)
    }

    fun stop() {
        monitor?.close()
        monitor = null
    }

    class CategoryMonitor(key: String) : FPCMonitor<String, Category>(key) {
        /**
         * Turns the no-feed key back into null, so both the Firebase request and getLocal look for
         * categories without a feed.
         */
        private val feedId get() = if(key == CATEGORY_MONITOR) null else key

        init {
            // Installs FeedDepMan, which pairs each category with the Feed record its feedId
            // names.
            dependManager = (FeedDepMan())
        }

        override fun hashFor(entry: Category): String? {
            // Returns the hash that mapSnapshots copied from the Firebase snapshot.
            return entry.hash0
        }

        override fun resume() {
            super.resume()

            // The Firebase binding is made again on every resume, after the base class has
            // resumed.
            setup()
        }

        private fun setup() {
            val fb = FireBaseManager.returnCategoriesDataBaseReference()
            // feedId is passed as is, so the no-feed monitor asks for children whose feedId equals
            // null.
            val fr = FirebasePagingCoordinator.Request.ChildEqual(fb, "feedId", feedId)
            bind(FirebasePagingCoordinator(MonitorExecutor.getExecutor()), fr)
        }

        override fun push(e: Monitor.Event<out CollectionMonitor.Record<String, Category>>) {
            // Each incoming category runs prepare() before the base class handles the event;
            // events without a record or value pass through unchanged.
            e.value?.value?.prepare()

            super.push(e)
        }

        private class FeedDepMan: CollectionDependManagerCoordinator<String, Category, String>() {

            override fun acquireMonitor(key: String): MonitorStore.Reference<String, *, *>? {
                // Watches the FEED channel named by the category's feedId and sets a park delay of
                // 10000 on the returned reference.
                return SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10000)
            }

            /**
             * Categories without a feedId yield null here.
             */
            override fun dependForRecord(record: CollectionMonitor.Record<String, Category>): String? = record.value?.feedId

            override fun mergeRecord(record: CollectionMonitor.Record<String, Category>, depend: Any?, mutate: Boolean): CollectionMonitor.Record<String, Category>? {
                val feed = depend as? Feed
                // When mutate is false the merge works on copy(), leaving the stored record's
                // value as it was.
                val category = if(mutate) record.value else record.value?.copy()

                if(feed == null || category == null)
                    // A missing feed or category yields null instead of a merged record.
                    return null

                // The feed's group image replaces the category icon, so prepare() runs again on
                // the changed value.
                category.icon = feed.groupImage

                category.prepare()

                // Returns the same record when mutating, otherwise a new record holding the copy.
                return if(mutate) record else record.copyWith(category)
            }

        }

        override fun getLocal(): Observable<List<Pair<String, Category>>> {
            val dao = CategoryDataAccess.getCategoryDao()
            return Observable.fromCallable {
                // Uses the no-feed query when there is no feed id, and also when the feed query
                // returns null.
                val fid = feedId

                (if(fid != null) dao.getWithFeedId(fid) else null) ?: dao.getWithNoFeedId()
            }.map { it.map { type ->
                Pair(type.uid, type)
            } }
        }

        override fun removeLocals(entries: List<Pair<String, Category>>): Observable<List<Pair<String, Category>>> {
            val dao = CategoryDataAccess.getCategoryDao()
            return Observable.fromCallable {
                // Deletes the categories from the DAO, then emits the same entries so the caller
                // sees what was removed.
                entries.map { category -> category.second }.let { dao.deleteAll(it) }
                entries
            }.subscribeOn(MonitorExecutor.getScheduler())
        }

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Category, Boolean>>> {
            val dao = CategoryDataAccess.getCategoryDao()
            return Observable.fromCallable {
                // Snapshots that fail to parse are dropped; the rest get the snapshot hash, the
                // Firebase key as uid, and the name "Unnamed" when theirs is null or blank.
                val categories = snapshots.mapNotNull {
                    (try { it.getValue(Category::class.java) } catch (e: Exception) { null })?.apply {
                        hash0 = it.getHash()
                        it.key?.let { key -> uid = key }
                        if(name.isNullOrBlank()) name = "Unnamed"
                    }
                }

                // upsertAll results are matched to categories by index, so they must come back in
                // the same order and count; a result below zero sets that entry's flag to false.
                dao.upsertAll(categories)
                    .mapIndexed { i, v -> Triple(categories[i].uid, categories[i], v >= 0) }
            }
        }

        fun getCategories(comparator: CategoryComparator?): Observable<List<Category>> {
            // Maps each event batch to its non-null categories, sorted by the comparator when one
            // is given and left in event order otherwise.
            return getEventMappedCollectionSource { events ->
                events.mapNotNull { it.value.value }.let { categories ->
                    comparator?.let { categories.sortedWith(it) } ?: categories
                }
            }
        }
    }

    /**
     * Size limit given to BitmapHelper.Resize with type MAX, and the JPEG quality on Bitmap's 0 to
     * 100 scale, both used for uploaded category images.
     */
    private const val UPLOAD_SIZE = 512
    private const val UPLOAD_QUALITY = 20

    /**
     * Loads each category icon with thumb generation on and writes the resulting thumb64 to that
     * category's node; flatMapCompletable merges the per-category loads, so they run concurrently
     * and the first failure ends the whole Completable.
     */
    fun updateThumb64(): Completable {
        return getCategories()
            .flatMapObservable { Observable.fromIterable(it) }
            .flatMapCompletable { category ->
            FrescoHelper.loadBitmap(category.icon, FrescoHelper.LoadOptions.info().thumbSize(MediaUtils.THUMB64_SIZE).generateThumb(true))
                .flatMapCompletable { loadResult ->
                    val reference = FireBaseManager.returnCategoriesDataBaseReference().child(category.uid)

                    RxFbUtils.updateChildValues(reference, hashMapOf(
                        "thumb64" to loadResult.thumb64
                    ))
                }
        }
    }

    /**
     * Reads the forum channel node once and pairs each child holding a string groupImage with the
     * first category whose icon equals it, then writes that category's thumb64 to the child;
     * children with no match are skipped.
     */
    fun updateExistingThumb64(): Completable {
        return getCategories()
            .flatMapCompletable { categories ->
                val reference = SHChannelManager.referenceFor(ChannelType.FORUM)

                RxFbUtils.observeSingleValueEvent(reference)
                    .flatMapObservable { snapshot ->
                        snapshot.children.mapNotNull { (it.child("groupImage").value as? String)?.let { snapshot ->
                            Pair(it.key!!, snapshot)
                        } }
                            .mapNotNull { p -> categories.find { it.icon == p.second }?.let { Pair(p.first, it) } }
                            .let { Observable.fromIterable(it) }
                    }
                    .flatMapCompletable {
                        Log.d("updateExistingThumb64", "${it.first} set ${it.second}")

                        val childRef = reference.child(it.first)

                        RxFbUtils.updateChildValues(childRef, hashMapOf(
                            "thumb64" to it.second.thumb64
                        ))
                    }
            }
    }

    /**
     * Takes the first UI collection emission of the monitor opened by start() and keeps non-null
     * values that have a name; before start(), after stop(), or when the reference yields nothing,
     * it fails with Error().
     */
    fun getCategories(): Single<List<Category>> {
        return monitor.run {
            this?.get()?.getEventCollectionSourceUi()?.firstOrError()
                ?.map { it.mapNotNull { r -> r.value }.filter { m -> m.name != null } }
                ?: Single.error(Error())
        }
    }

    /**
     * The random UUID keeps uids distinct when one feed has several categories; the name starts
     * empty, so it must be set before updateFeedForumCategory accepts the category.
     */
    fun prepareFeedForumCategory(feed: Feed): Category {
        return Category().also { category ->
            category.uid = "feed_" + feed.id + "_" + UUID.randomUUID().toString()
            category.feedId = feed.id
            category.name = ""
            category.icon = feed.groupImage
            category.count = 0
            category.thumb64 = feed.thumb64
        }
    }

    fun deleteCategory(category: Category): Completable {
        CrashHelper.log("Delete category ${category.uid} for feed/${category.feedId}")

        // Categories that report isFeedGeneral() are refused; any other category is removed by
        // setting its node to null in a transaction.
        return if(category.isFeedGeneral()) Completable.error(IllegalStateException())
        else RxFbUtils.transactionSet(FireBaseManager.returnCategoriesDataBaseReference().child(category.uid), null, false)
    }

    private fun getUploadingTask(): RxTaskService.RxTask {
        // RxTaskService shows this task, titled with the uploading_category string, while the
        // image upload runs.
        return object : RxTaskService.RxTask() {
            override fun getContentTitle(context: Context): String {
                return context.getString(R.string.uploading_category)
            }
        }
    }

    fun updateFeedForumCategory(category: Category, uri: Uri?, useImage: Boolean): Completable {
        // Null or blank names fail before any image work starts.
        if(category.name.isNullOrBlank())
            return Completable.error(Error("Invalid category name"))

        CrashHelper.log("Create category ${category.uid}(${category.name}) for feed/${category.feedId}")
        
        val uploadingTask = getUploadingTask()
        
        // With a uri, the image is compressed to JPEG, uploaded to the feed's storage folder,
        // prefetched for up to 5 seconds with any failure ignored, and turned into icon and
        // thumb64 fields; without a uri, useImage keeps the category's current icon and thumb64,
        // otherwise both are left out of the update.
        return (uri?.let {
            FrescoHelper
                .loadBitmap(it
                    , FrescoHelper.LoadOptions.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY)
                        .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, UPLOAD_SIZE))
                        .generateThumb(true)
                        .thumbSize(MediaUtils.THUMB64_SIZE))
                .subscribeOn(BackgroundExecutor.getScheduler())
                .flatMap { jpeg ->
                    RxFbUpload
                        .upload(SHChannelManager.storageRef(category.feedId), jpeg.compressed, jpeg.extension)
                        .flatMap { url ->
                            FrescoHelper.prefetchImageRx(StringUtils.optimizeUrl(url))
                                .timeout(5, TimeUnit.SECONDS)
                                .onErrorComplete()
                                .toSingleDefault(url) }
                        .flatMap { url -> Single.just(hashMapOf<String, Any?>("icon" to url, "thumb64" to jpeg.thumb64)) } }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .compose(RxTaskService.stickSingle(uploadingTask))}
            ?: if(useImage) Single.just(hashMapOf<String, Any?>("icon" to category.icon, "thumb64" to category.thumb64)) else Single.just(hashMapOf()))
            .map { data -> data.also {
                // The identifying fields go into the map on every path, including null values,
                // before it is passed to updateChildValues.
                it["name"] = category.name
                it["feedId"] = category.feedId
                it["uid"] = category.uid
                it["description"] = category.description
            } }
            .flatMapCompletable {
                it.takeUnless { it.isEmpty() }
                    ?.let { RxFbUtils.updateChildValues(FireBaseManager.returnCategoriesDataBaseReference().child(category.uid), it) }
                    ?: Completable.complete()
            }
    }
}
