/*
 * Keeps streams (group channels, feeds and forums) in step between the local DAOs, the Firebase
 * Realtime Database and Firebase Storage, and holds per-stream open times and drafts in memory
 * maps backed by SharedPreferences. Reads go through three MonitorStores keyed by strings:
 * ChannelMonitor follows one stream by id, FeedForumsMonitor pages the forums of a feed or
 * category, and resume, pause and release fan out to the stores. A ChannelMonitor emits the stored
 * copy first, then each changed Firebase snapshot, combined with subscription-bus events and a
 * last-message trigger. Depend managers merge typing, subscription, online, feed and admin data
 * into each record. Writes build child-update maps or whole objects, and any image uploads run
 * through UploadHandler subclasses before the database write.
 */
package com.aldenix.core.managers

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.aldenix.core.App
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.ChannelDataAccess
import com.aldenix.core.db.dataAccess.FeedDataAccess
import com.aldenix.core.db.dataAccess.ForumDataAccess
import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.managers.utils.progress.ProgressControl
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.model.base.UploadSupportBase.Upload
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MergedMonitor
import com.aldenix.core.monitor.Monitor.Event
import com.aldenix.core.monitor.Monitor.EventType
import com.aldenix.core.monitor.Monitor.StateEvent
import com.aldenix.core.monitor.MonitorDependGroup
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleDependManagerCoordinator
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import com.aldenix.core.service.RxTaskService
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object SHChannelManager {

    internal const val BACKGROUND_QUALITY = 80
    internal const val BACKGROUND_SIZE = 1024
    internal const val UPLOAD_QUALITY = 20
    internal const val UPLOAD_SIZE = 512

    /**
     * Lazy, so the app context is read only on first use; the !! throws if App.getContext() still
     * returns null at that moment.
     */
    private val openedPreferences: SharedPreferences by lazy { App.getContext()!!.getSharedPreferences("OPENED", MODE_PRIVATE) }
    private val draftPreferences: SharedPreferences by lazy { App.getContext()!!.getSharedPreferences("DRAFTS", MODE_PRIVATE) }

    /**
     * One ChannelMonitor per stream, keyed by the stream id alone.
     */
    private val monitorHolder = MonitorStore<String, StreamBase>()
    /**
     * Merged user-channel monitors, keyed as "named:<name>" or "type:<ChannelType name>".
     */
    private val userMonitorHolder = MonitorStore<String, CollectionMonitor.Record<String, StreamBase>>()
    /**
     * Forum-list monitors, keyed as "FEED/<asAdmin>/<feedId>" or
     * "CATEGORY/<asAdmin>/<categoryId>".
     */
    private val feedForumsMonitorHolder = MonitorStore<String, CollectionMonitor.Record<String, StreamBase>>()

    private val openTimes = HashMap<String, Long>()
    private val streamDrafts = HashMap<String, Draft>()

    @JvmStatic
    fun getInstance() = this

    /**
     * apply() writes the preference asynchronously, so the memory map is updated as well. This
     * lets getStreamOpenTime return the new time at once, even before the preference write has
     * landed.
     */
    fun updateStreamOpenTime(channelId: String) {
        val time = SHClockManager.getCurrentTimeWithOffset()
        openedPreferences.edit().putLong(channelId, time).apply()
        setStreamOpenTime(channelId, time)
    }

    @Synchronized
    fun setStreamOpenTime(channelId: String, time: Long) {
        openTimes[channelId] = time
    }

    @Synchronized
    fun getStreamOpenTime(channelId: String): Long? =
            if (openTimes[channelId] != null) {
                openTimes[channelId]
            } else {
                // A read failure, such as a value stored under this key with another type, is
                // treated like a missing value.
                var time = try {
                    openedPreferences.getLong(channelId, 0)
                } catch (e: Exception) {
                    0L
                }
                if (time == 0L) {
                    openTimes.remove(channelId)
                    null
                } else {
                    openTimes[channelId] = time
                    time
                }
            }

    /**
     * A null, empty or whitespace-only draft counts as no draft, so both the preference and the
     * memory entry are removed. Any other text is saved as Gson JSON together with its user tags.
     */
    fun updateStreamDraft(channelId: String, draft: String?, userTags: Map<String, String>?) {
        val streamDraft = if (draft.isNullOrBlank()) null else Draft(draft, userTags)
        if (streamDraft == null) {
            draftPreferences.edit().remove(channelId).apply()
        } else {
            val json = Gson().toJson(streamDraft)
            draftPreferences.edit().putString(channelId, json).apply()
        }
        setStreamDraft(channelId, streamDraft)
    }

    @Synchronized
    fun setStreamDraft(channelId: String, draft: Draft?) {
        if (draft == null) {
            streamDrafts.remove(channelId)
        } else {
            streamDrafts[channelId] = draft
        }
    }

    /**
     * Follows the same lookup order as the open times: memory first, then the preference, and the
     * result is cached only when it holds text.
     */
    @Synchronized
    fun getStreamDraft(channelId: String): Draft? =
            streamDrafts.let {
                var draft = streamDrafts[channelId]
                if (draft == null) {
                    val draftJson = try {
                        // The "{}" default parses into a Draft with a null draft field, which the
                        // blank check below turns into null. A missing key therefore yields null
                        // rather than an empty draft.
                        draftPreferences.getString(channelId, "{}")
                    } catch (e: Exception) {
                        "{}"
                    }

                    draft = try {
                        Gson().fromJson(draftJson, Draft::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // A JSON value that fails to parse and one whose text is blank end the same
                    // way: the memory entry is removed and null is returned.
                    if (draft == null || draft.draft.isNullOrBlank()) {
                        streamDrafts.remove(channelId)
                        null
                    } else {
                        streamDrafts[channelId] = draft
                        draft
                    }
                } else {
                    draft
                }
            }

    /**
     * Mutates the given stream in place; the depend managers pass either the record itself or a
     * copy, depending on their mutate flag. The palette is taken from the feed with the header
     * background and dark header text colour cleared, so the stream keeps its own header look.
     * Every stream takes the feed's background image, and optimizeLinks runs last, after all
     * fields are set.
     */
    private fun mergeFeedToChannel(feed: Feed, channel: StreamBase) {
        channel.palette = feed.palette?.copy()?.apply {
            headerBackground = null
            headerTextColorDark = null
        }
        (channel as? Channel)?.let {
            // Only a dialog with a feed admin takes on the feed's name and images; any other
            // dialog keeps its own.
            if (it.isDialog && ChannelUtils.dialogWithFeedAdmin(it)) {
                it.name = feed.name
                it.groupImage = feed.groupImage
                it.thumb64 = feed.thumb64
            }
        }
        (channel as? Forum)?.let {
            // A forum always shows its feed's name and images and keeps a reference to the feed
            // object.
            it.feedName = feed.name
            it.attachedFeed = feed
            it.groupImage = feed.groupImage
            it.thumb64 = feed.thumb64
        }
        channel.backgroundImage = feed.backgroundImage
        channel.optimizeLinks()
    }

    /**
     * The stream's own userGroupType wins over the passed type when it maps to a ChannelType, so
     * the admin's name is looked up for the kind of stream it really is.
     */
    private fun mergeAdminToChannel(type: ChannelType, admin: User, channel: StreamBase) {
        val channelType = channel.userGroupType?.let { ChannelType.fromCommonType(it) } ?: type
        val channelUserData = UserUtils.getUserChannelData(admin, channelType)
        // An empty name never replaces an admin name that is already set.
        if (channelUserData.name.isNotEmpty()) channel.adminName = channelUserData.name
        if (channel is Forum) channel.adminFeedId = admin.feedId
    }

    /**
     * watch and find build the same "named:" key, so findForNamedUserChannels sees only monitors
     * that were created here. It returns null when there is none or when the stored monitor is not
     * a MergedMonitor.
     */
    fun watchForNamedUserChannels(name: String, resumeOnCreate: Boolean = true) =
            userMonitorHolder.get("named:$name", resumeOnCreate, WatchForNamedUserChannelsMonitorFactory)

    fun watchForNamedUserChannelsWrap(name: String, resumeOnCreate: Boolean = true) =
            ChannelUserMonitorWrap(watchForNamedUserChannels(name, resumeOnCreate))

    fun findForNamedUserChannels(name: String) =
            userMonitorHolder.find("named:$name")?.let { it as? MergedMonitor<String, StreamBase> }

    /**
     * For example, ChannelType.FEED gives the store key "type:FEED".
     */
    fun watchForUserChannels(type: ChannelType, resumeOnCreate: Boolean = true) =
            userMonitorHolder.get("type:${type.name}", resumeOnCreate, WatchForUserChannelsMonitorFactory)

    fun watchForUserChannelsWrap(type: ChannelType, resumeOnCreate: Boolean = true) =
            ChannelUserMonitorWrap(watchForUserChannels(type, resumeOnCreate))

    fun findForUserChannels(type: ChannelType) =
            userMonitorHolder.find("type:${type.name}")?.let { it as? MergedMonitor<String, StreamBase> }

    /**
     * When ChannelUtils cannot tell the stream's type, the monitor treats it as a GROUP.
     */
    fun watchForChannel(base: StreamBase, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, StreamBase, ChannelMonitor> =
            watchForChannel(base.id, ChannelUtils.channelType(base) ?: ChannelType.GROUP, resumeOnCreate)

    fun watchForChannelWrap(base: StreamBase, resumeOnCreate: Boolean = true): ChannelMonitorWrap =
            ChannelMonitorWrap(watchForChannel(base, resumeOnCreate))

    /**
     * The store key is the id alone, so the type given here reaches only the factory.
     */
    fun watchForChannel(key: String, type: ChannelType, resumeOnCreate: Boolean = true) =
            monitorHolder.get(key, resumeOnCreate, WatchForChannelMonitorFactory(key, type))

    fun watchForChannelWrap(key: String, type: ChannelType, resumeOnCreate: Boolean = true): ChannelMonitorWrap =
            ChannelMonitorWrap(watchForChannel(key, type, resumeOnCreate))

    /**
     * asAdmin is part of the key, so the admin view and the public view of one feed are held as
     * separate entries. For example, "FEED/true/f1" and "FEED/false/f1".
     */
    fun watchForFeedForums(feedId: String, asAdmin: Boolean = false, resumeOnCreate: Boolean = true) =
            feedForumsMonitorHolder.get(
                    "FEED/$asAdmin/$feedId",
                    resumeOnCreate,
                    WatchForFeedForumsMonitorFactory("FEED/$asAdmin/$feedId", feedId, asAdmin)
            )


    fun watchForFeedForumsCategory(categoryId: String, asAdmin: Boolean = false, resumeOnCreate: Boolean = true) =
            feedForumsMonitorHolder.get(
                    "CATEGORY/$asAdmin/$categoryId",
                    resumeOnCreate,
                    WatchForFeedForumsCategoryMonitorFactory("CATEGORY/$asAdmin/$categoryId", categoryId, asAdmin)
            )

    /**
     * Clears only the user-channel store; per-stream and forum-list monitors are left as they are.
     */
    fun releaseUserChannels() {
        userMonitorHolder.clear()
    }

    /**
     * Clears both the per-stream store and the forum-list store, but not the user-channel store.
     */
    fun releaseChannels() {
        monitorHolder.clear()
        feedForumsMonitorHolder.clear()
    }

    fun resume() {
        monitorHolder.resume()
        userMonitorHolder.resume()
        feedForumsMonitorHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
        userMonitorHolder.pause()
        feedForumsMonitorHolder.pause()
    }

    /**
     * Chooses a handler by upload key; callers drop keys with no handler through mapNotNull.
     * BackgroundUploadHandler takes its arguments in a different order from the other three
     * handlers.
     */
    private fun uploadHandlerFor(id: String, channelType: ChannelType, upload: Upload) = when (upload.key) {
        "UPLOAD_GROUP_IMAGE" -> GroupImageUploadHandler(id, channelType, upload)
        "UPLOAD_GROUP_WALLPAPER" -> WallpaperUploadHandler(id, channelType, upload)
        "UPLOAD_GROUP_HEADER_WALLPAPER" -> HeaderWallpaperUploadHandler(id, channelType, upload)
        "SET_PLACEHOLDER_IMAGE" -> BackgroundUploadHandler(upload, id, channelType)
        else -> null
    }

    /**
     * The when covers all three ChannelType values, so each type always maps to exactly one
     * database node.
     */
    fun referenceFor(channelType: ChannelType): DatabaseReference = when (channelType) {
        ChannelType.FEED -> FireBaseManager.returnFeedDataBaseReference()
        ChannelType.FORUM -> FireBaseManager.returnFourmDataBaseReference()
        ChannelType.GROUP -> FireBaseManager.returnChannelDataBaseReference()
    }

    fun updateFeedForumsStatus(feed: Feed, status: Boolean) =
            updateFeedForumsStatus(feed.id, status)

    /**
     * updateChildValues writes only the allowFeedForums child, so the feed's other fields stay as
     * they are.
     */
    fun updateFeedForumsStatus(feedId: String, status: Boolean): Completable {
        CrashHelper.log("Update feed forum status $feedId: $status")
        return RxFbUtils.updateChildValues(
                referenceFor(ChannelType.FEED).child(feedId),
                hashMapOf("allowFeedForums" to status)
        )
    }

    /**
     * If the stream's type cannot be resolved, nothing is written and the Completable fails with
     * "Invalid channel type".
     */
    fun updateOnlyAdminProtectStatus(base: StreamBase, status: Int) =
            ChannelUtils.channelType(base)?.let {
                updateOnlyAdminProtectStatus(base.id, it, status)
            } ?: Completable.error(Error("Invalid channel type"))

    fun updateSaveForwardProtectStatus(base: StreamBase, status: Int) =
            ChannelUtils.channelType(base)?.let {
                updateSaveForwardProtectStatus(base.id, it, status)
            } ?: Completable.error(Error("Invalid channel type"))

    /**
     * Writes only onlyAdminProtect, under the node for the given type and id.
     */
    fun updateOnlyAdminProtectStatus(channelId: String, channelType: ChannelType, status: Int): Completable {
        CrashHelper.log("Update channel only admin status $channelType/$channelId: $status")
        return RxFbUtils.updateChildValues(
                referenceFor(channelType).child(channelId),
                hashMapOf("onlyAdminProtect" to status)
        )
    }

    /**
     * Writes only saveForwardProtect, under the node for the given type and id.
     */
    fun updateSaveForwardProtectStatus(channelId: String, channelType: ChannelType, status: Int): Completable {
        CrashHelper.log("Update channel save/forward admin status $channelType/$channelId: $status")
        return RxFbUtils.updateChildValues(
                referenceFor(channelType).child(channelId),
                hashMapOf("saveForwardProtect" to status)
        )
    }

    fun deleteFeedForums(feed: Feed) =
            deleteFeedForums(feed.id)

    /**
     * Runs a single read of the forums whose feedId child equals feedId exactly;
     * DeleteFeedForumsFunction turns that snapshot into the deletions.
     */
    fun deleteFeedForums(feedId: String): Completable {
        CrashHelper.log("Delete feed forums for $feedId")
        return RxFbUtils.observeSingleValueEvent(
                referenceFor(ChannelType.FORUM).orderByChild("feedId").equalTo(feedId)
        ).flatMapCompletable(DeleteFeedForumsFunction)
    }

    /**
     * Does nothing unless the forum has an attached feed. Otherwise the feed is always fetched
     * from the database, not locally. toSingle fails when no feed exists, and the cast fails when
     * the loaded stream is not a Feed.
     */
    fun feedForumFill(forum: Forum) =
            if (forum.attachedFeed != null) {
                getRemoteChannel(
                        forum.attachedFeed?.id!!,
                        ChannelType.FEED
                ).toSingle()
                        .cast(Feed::class.java)
                        .doOnSuccess(FeedForumFillConsumer(forum, forum.attachedCategory))
                        .ignoreElement()
            } else {
                Completable.complete()
            }

    /**
     * An empty id fails at once. Otherwise GetChannelMaybe looks the stream up on the background
     * scheduler. If that completes empty, the call falls through to getRemoteChannel, so a stream
     * not stored locally is fetched from the database.
     */
    fun getChannel(id: String, channelType: ChannelType): Maybe<StreamBase> =
            if (id.isEmpty()) {
                Maybe.error(Error("Invalid stream base id"))
            } else {
                Maybe.create<StreamBase>(
                        GetChannelMaybe(channelType, id)
                )
                        .subscribeOn(BackgroundExecutor.getScheduler())
                        .switchIfEmpty(getRemoteChannel(id, channelType))
            }

    /**
     * Reads the stream's node once, with no listener kept. GetRemoteChannelFunction maps the
     * snapshot to a stream, which may be empty, and GetRemoteChannelConsumer then runs on each
     * stream found.
     */
    fun getRemoteChannel(id: String, channelType: ChannelType): Maybe<StreamBase> =
            if (id.isEmpty()) {
                Maybe.error(Error("Invalid stream base id"))
            } else {
                RxFbUtils.observeSingleValueEvent(referenceFor(channelType).child(id))
                        .flatMapMaybe(GetRemoteChannelFunction(channelType))
                        .doOnSuccess(GetRemoteChannelConsumer)
                        .subscribeOn(BackgroundExecutor.getScheduler())
            }

    fun storageRef(streamId: String): StorageReference =
            FireBaseManager.returnFireBaseStorageUploads(streamId)

    /**
     * Both invite fields are written in one update, and a null id or link is sent as a null value
     * rather than left out. InviteLinkAction runs only after the write completes.
     */
    fun updateInviteLink(base: StreamBase, inviteId: String?, inviteLink: String?): Completable {
        CrashHelper.log("updateInviteLink ${base.id}: $inviteId, $inviteLink")
        return ChannelUtils.channelType(base)?.let {
            RxFbUtils.updateChildValues(
                    referenceFor(it).child(base.id),
                    hashMapOf<String, Any?>(
                            "inviteId" to inviteId,
                            "inviteLink" to inviteLink
                    )
            ).doOnComplete(
                    InviteLinkAction(base, inviteId, inviteLink)
            )
        } ?: Completable.error(Error("Invalid stream base"))
    }

    /**
     * A null id or an unresolved type fails without writing anything.
     */
    fun createChannel(base: StreamBase): Completable {
        if (base.id == null) return Completable.error(Error("Invalid stream base id"))

        return ChannelUtils.channelType(base)?.let { channelType ->
            CrashHelper.log("Create channel ${channelType.name}:${base.id}")
            // The handlers' uploads run through Single.merge, so they can finish in any order. The
            // list handed to CreateChannelUploadConsumer follows the order they complete in, not
            // the order of base.uploads. If any upload fails, the merge fails and the stream is
            // never written. With no uploads, the list is empty and the write still happens.
            base.uploads.mapNotNull { upload ->
                uploadHandlerFor(base.id, channelType, upload)
            }.map { handler ->
                handler.preform().andThen(Single.just(handler))
            }.let { Single.merge(it).toList() }
                    .doOnSuccess(CreateChannelUploadConsumer(base))
                    .ignoreElement()
                    .andThen(RxFbUtils.transactionSet(referenceFor(channelType).child(base.id), base, false))
                    .observeOn(AndroidSchedulers.mainThread())
        } ?: Completable.error(Error("Invalid stream base"))
    }

    /**
     * Uses the same parallel upload step as createChannel, but UploadsSaveMapper folds the
     * finished handlers into the update map. By default this is a fresh empty map;
     * updateChannelSafe passes in its field updates.
     */
    private fun processUploadsForChannel(
            id: String,
            channelType: ChannelType,
            uploads: List<Upload>,
            updates: HashMap<String, Any?> = hashMapOf()
    ): Single<HashMap<String, Any?>> =
            uploads.mapNotNull { upload ->
                uploadHandlerFor(id, channelType, upload)
            }.map { handler ->
                handler.preform().andThen(Single.just(handler))
            }.let { Single.merge(it).toList() }
                    .map(UploadsSaveMapper(updates))

    fun uploadsForChannel(base: StreamBase, vararg uploads: Upload) =
            uploadsForChannel(base, uploads.asList())

    fun uploadsForChannel(base: StreamBase, uploads: List<Upload>) =
            ChannelUtils.channelType(base)?.let {
                uploadsForChannel(base.id, it, uploads)
            } ?: Completable.error(Error("Invalid stream base"))

    /**
     * Runs the uploads, then hands the map to UploadsForChannelInviteMapper and then to
     * UploadsForChannelMapper for the write. The observeOn makes the steps after the uploads run
     * on the background scheduler. The whole Completable is tracked per channel id by
     * SHSubscriptionManager.
     */
    fun uploadsForChannel(id: String, channelType: ChannelType, uploads: List<Upload>): Completable =
            processUploadsForChannel(id, channelType, uploads).observeOn(BackgroundExecutor.getScheduler())
                    .flatMap(UploadsForChannelInviteMapper(channelType, id))
                    .flatMapCompletable(UploadsForChannelMapper(channelType, id))
                    .compose(SHSubscriptionManager.trackCompletableForChannel(id))

    /**
     * Null keys in the vararg are dropped before any work is done.
     */
    fun removeChannelUploads(base: StreamBase, vararg key: String?) =
            removeChannelUploads(base, key.filterNotNull())

    fun removeChannelUploads(base: StreamBase, keys: List<String>) =
            ChannelUtils.channelType(base)?.let {
                removeChannelUploads(base.id, it, keys)
            } ?: Completable.error(Error("Invalid stream base"))

    /**
     * Each key becomes Upload.remove(key) and goes through the same handler pipeline as a new
     * upload. A key with no handler in uploadHandlerFor is dropped and has no effect.
     */
    fun removeChannelUploads(id: String, channelType: ChannelType, keys: List<String>) =
            uploadsForChannel(id, channelType, keys.map { Upload.remove(it) })

    /**
     * Deletes the stream by writing null in a transaction to its node; completion is delivered on
     * the main thread.
     */
    fun removeChannel(base: StreamBase) =
            ChannelUtils.channelType(base)?.let {
                CrashHelper.log("Remove channel ${it.name}:${base.id}")
                RxFbUtils.transactionSet(referenceFor(it).child(base.id), null, false)
                        .observeOn(AndroidSchedulers.mainThread())
            } ?: Completable.error(Error("Invalid stream base"))

    /**
     * A blank id fails before any database call, so the feeds root itself is never written null.
     */
    fun removeFeed(feedId: String) =
            if (feedId.isBlank()) {
                Completable.error(Error("Feed id is blank"))
            } else {
                CrashHelper.log("Remove feed $feedId")
                RxFbUtils.transactionSet(referenceFor(ChannelType.FEED).child(feedId), null, false)
                        .observeOn(AndroidSchedulers.mainThread())
            }

    fun updateChannelSafe(base: StreamBase, vararg uploads: Upload?) =
            updateChannelSafe(base, uploads.filterNotNull())

    /**
     * A null or empty id, or an unresolved type, fails without writing.
     */
    fun updateChannelSafe(base: StreamBase, uploads: List<Upload>?): Completable {
        if (base.id.isNullOrEmpty()) return Completable.error(Error("Invalid stream base id"))

        return ChannelUtils.channelType(base)?.let { channelType ->
            CrashHelper.log("Update channel ${channelType.name}:${base.id}")
            // The fields sent depend on the stream kind. A Feed sends name, bio, feedUrl and
            // rssLink; a Forum sends name and bio; any other stream sends only name.
            val updates: HashMap<String, Any?> =
                    if (base is Feed) {
                        hashMapOf("name" to base.name, "bio" to base.bio, "feedUrl" to base.feedUrl, "rssLink" to base.rssLink)
                    } else if (base is Forum) {
                        hashMapOf("name" to base.name, "bio" to base.bio)
                    } else {
                        hashMapOf("name" to base.name)
                    }

            (uploads?.let {
                processUploadsForChannel(
                        base.id,
                        channelType,
                        it,
                        updates
                ).flatMap(ChannelUploadFlatMap(base))
            } ?: Single.just(updates).flatMap(ChannelNoUploadFlatMap(base)))
                    .flatMapCompletable(SafeChannelUpdate(channelType, base))
                    .compose(SHSubscriptionManager.trackCompletableForChannel(base.id))
        } ?: Completable.error(Error("Invalid stream base"))
    }

    /**
     * Wraps an upload in an RxTaskService task titled from the upload and the channel type;
     * UploadHandler.preform uses it to report progress.
     */
    private fun getUploadingTask(channelType: ChannelType, upload: Upload): RxTaskService.RxTask = UploadingTitleTask(upload, channelType)

    /**
     * Returns the updates unchanged when the stream has no invite id, or when SHDynamicLinkManager
     * finds that the link does not need updating. Otherwise the invite is refreshed and
     * InviteLinkMapper merges the result into updates.
     */
    fun inviteCheck(base: StreamBase, updates: HashMap<String, Any?>, soft: Boolean = false): Single<HashMap<String, Any?>> =
            if (base.inviteId.isNullOrEmpty() || !SHDynamicLinkManager.needsUpdateLink(base, updates, soft)) {
                Single.just(updates)
            } else {
                SHDynamicLinkManager.updateInvite(base, updates)
                        .map(InviteLinkMapper(updates))
                        .timeout(10, TimeUnit.SECONDS)
                        .onErrorReturnItem(updates)
            }

    // Private forums get a "/private" suffix on their feed and category keys
    fun updateForumPrivacy(forum: Forum, privacy: Boolean): Completable =
            referenceFor(ChannelType.FORUM)
                    .child(forum.id)
                    .let { ref ->
                        val feedId = forum.feedId
                        // Example: with feedId "f1" and privacy true, "f1/private" is written;
                        // with privacy false, plain "f1" is written. A null or empty id is not
                        // written at all, and isPrivate is always set.
                        val categoryId = forum.categoryId
                        RxFbUtils.updateChildValues(
                                ref,
                                hashMapOf<String, Any?>().also {
                                    if(!feedId.isNullOrEmpty()) it["feedId"] = if(privacy) "$feedId/private" else feedId
                                    if(!categoryId.isNullOrEmpty()) it["categoryId"] = if(privacy) "$categoryId/private" else categoryId
                                    it["isPrivate"] = privacy
                                }
                        )
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(SHSubscriptionManager.trackCompletableForChannel(forum.id))

    /**
     * An unresolved type fails before any write or log entry.
     */
    fun updateChannelPalette(base: StreamBase, palette: StreamPalette) =
            ChannelUtils.channelType(base)?.let {
                CrashHelper.log("Update channel palette ${it.name}:${base.id}")
                updateChannelPalette(base.id, it, palette)
            } ?: Completable.error(Error("Invalid stream base"))


    /**
     * setValue replaces the whole palette child, so any palette field missing from the new object
     * is removed, unlike the child updates used elsewhere.
     */
    fun updateChannelPalette(id: String, channelType: ChannelType, palette: StreamPalette) =
            referenceFor(channelType)
                    .child(id)
                    .child("palette")
                    .let { ref ->
                        RxFbUtils.setValue(ref, palette)
                                .compose(SHSubscriptionManager.trackCompletableForChannel(id))
                    }

    /**
     * Updates only the listed children of the stream's node.
     */
    fun updateChannel(id: String, channelType: ChannelType, updates: Map<String, Any>): Completable =
            RxFbUtils.updateChildValues(referenceFor(channelType).child(id), updates)

    /**
     * The search tags of a stream: one without posts is left out of searches without text.
     */
    fun updateAllTags(base: StreamBase): Single<StreamBase> =
            ChannelUtils.channelType(base)?.let { type ->
                updateChannel(base.id, type, mapOf<String, Any>("algoliaHideEmpty" to if (base.posts > 0) 0 else 1)).toSingleDefault(base)
            } ?: Single.just(base)

    /**
     * A new user may already belong to groups they were added to by phone before signing up; each
     * of those groups is told that they joined.
     */
    fun sendAddUserMessageIfNeeded(user: User): Completable =
            RxFbUtils.observeSingleValueEvent(FireBaseManager.returnSubscriptionDataBaseReference().orderByChild("userId").equalTo(user.uid))
                    .flatMapCompletable { snap ->
                        Completable.merge(snap.children.mapNotNull { it.child("groupId").getValue(String::class.java) }.map { groupId ->
                            getChannel(groupId, ChannelType.GROUP).flatMapCompletable { SHOnlineManager.sendUserHasJoinedMessageIfNeeded(it) }
                        })
                    }

    /**
     * A null name is never sent. A null groupImage or thumb64 is sent as an explicit null when
     * nullAsRemove is true, and left out otherwise. Example: all three null with nullAsRemove
     * false gives an empty map and completes with no network call. With nullAsRemove true, the map
     * is {groupImage: null, thumb64: null}.
     */
    fun updateChannel(base: StreamBase, name: String?, groupImage: String?, thumb64: String? = null, nullAsRemove: Boolean): Completable =
            if (base.id.isNullOrEmpty()) Completable.error(Error("Invalid stream base id"))
            else HashMap<String, Any?>().let { updates ->
                ChannelUtils.channelType(base)?.let { channelType ->
                    name?.let {
                        updates["name"] = it
                    }
                    groupImage?.let {
                        updates["groupImage"] = it
                    } ?: if (nullAsRemove) updates.put("groupImage", null) else Unit
                    thumb64?.let {
                        updates["thumb64"] = it
                    } ?: if (nullAsRemove) updates.put("thumb64", null) else Unit
                    if (updates.isEmpty()) {
                        Completable.complete()
                    } else {
                        // The invite check can add refreshed invite fields to the map before
                        // ChannelUpdateCompletable writes it.
                        val inviteCheck = inviteCheck(base, updates)
                        CrashHelper.log("Update channel ${channelType.name}:${base.id}")
                        inviteCheck
                                .flatMapCompletable(ChannelUpdateCompletable(channelType, base, updates))
                    }
                } ?: Completable.error(Error("invalid type"))
            }


    /**
     * The Gson form stored per channel id in the drafts preference. Both fields are nullable
     * because Gson can leave them unset, for example when parsing "{}".
     */
    data class Draft(val draft: String?, val userTags: Map<String, String>?)

    /**
     * The constructor accepts the out-projected reference that the stores return. The unchecked
     * cast re-exposes it with the exact MergedMonitor type parameter.
     */
    class ChannelUserMonitorWrap(value: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, out MergedMonitor<String, StreamBase>>) {
        @Suppress("UNCHECKED_CAST")
        val value = value as MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, MergedMonitor<String, StreamBase>>
    }

    class FeedForumsMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, StreamBase>, FeedForumsMonitor>)

    /**
     * Pages the forums of one feed (Mode.FEED) or one category (Mode.CATEGORY) from the forums
     * node through FirebasePagingCoordinator. Local forums come from the forum DAO. Records are
     * keyed by forum id and compared by hash0.
     */
    class FeedForumsMonitor(key: String, val target: String, val mode: Mode, val asAdmin: Boolean) : FPCMonitor<String, StreamBase>(key) {

        enum class Mode {
            FEED,
            CATEGORY
        }

        /**
         * Each forum record depends on its feed, whose name and images are merged in, and on its
         * admin, whose name is merged in.
         */
        init {
            dependManager = (
                    MonitorDependGroup(FeedDepMan(), AdminDepMan(ChannelType.FORUM))
            )
        }

        companion object {
            /**
             * Copies the current subscription's joined date and unread count onto the stream; the
             * unread count is 0 when there is no subscription. The returned -1L is a constant.
             */
            private fun updateSubscription(channel: StreamBase): Long =
                    SHSubscriptionManager.getInstance().getSubscriptionForChannel(channel.id).let { s ->
                        channel.subscription = s
                        channel.joinedAtDate = s?.joinedAtDate
                        channel.numberUnread = s?.numberUnread ?: 0
                        -1L
                    }
        }

        override fun resumeStateEvent() = StateEvent.WAITING

        /**
         * Each resume runs setup, which binds a new paging request and subscribes to the
         * subscription bus again.
         */
        override fun resume() {
            super.resume()
            setup()
        }

        /**
         * The bus consumer gets only a weak reference, so its subscription does not keep the
         * monitor reachable.
         */
        private fun setup() {
            val wSelf = WeakReference(this)
            val ref = FireBaseManager.returnFourmDataBaseReference()
            // Admins also query the "<target>/private" keys, others only the public key
            val request: FirebasePagingCoordinator.Request = if (asAdmin) {
                when (mode) {
                    // Admins query a range from target to "target/private", which covers both the
                    // public key and the suffixed key that updateForumPrivacy writes for private
                    // forums. Others match the public key exactly.
                    Mode.FEED -> FirebasePagingCoordinator.Request.ChildInRange(ref, "feedId", target, "$target/private")
                    Mode.CATEGORY -> FirebasePagingCoordinator.Request.ChildInRange(ref, "categoryId", target, "$target/private")
                }
            } else {
                when (mode) {
                    Mode.FEED -> FirebasePagingCoordinator.Request.ChildEqual(ref, "feedId", target)
                    Mode.CATEGORY -> FirebasePagingCoordinator.Request.ChildEqual(ref, "categoryId", target)
                }
            }
            val executor: ThreadPoolExecutor = MonitorExecutor.getExecutor()
            bind(FirebasePagingCoordinator(executor), request)
            // Subscription changes are observed on the monitor scheduler and disposed with
            // compositeDisposable when the monitor is released.
            SHSubscriptionManager.subscriptionEventBus()
                    .observeOn(MonitorExecutor.getScheduler())
                    .subscribe(FeedForumsMonitorSetupConsumer(wSelf))
                    .addTo(compositeDisposable)
        }

        /**
         * Removed records skip the subscription copy but are still prepared. The event is then
         * pushed again with a record holding value.copy(null) rather than the prepared instance
         * itself.
         */
        override fun push(e: Event<out CollectionMonitor.Record<String, StreamBase>>) {
            if (e.type != EventType.REMOVED) e.value?.value?.let { updateSubscription(it) }
            e.value?.value?.prepare()
            super.push(Event(e.type, e.value?.let { CollectionMonitor.Record(it.key, it.value?.copy(null)) }))
        }

        /**
         * Without asAdmin, private forums are filtered out, so the local list matches what the
         * public ChildEqual query returns.
         */
        override fun getLocal(): Observable<List<Pair<String, StreamBase>>> {
            val dao = ForumDataAccess.getForumDao()
            return Observable.fromCallable {
                when (mode) {
                    Mode.FEED -> dao.findFeedForums(target)
                    Mode.CATEGORY -> dao.findForumsByCategory(target)
                }
                        .filter { asAdmin || !it.isPrivate }
                        .filterIsInstance<StreamBase>()
                        .map { Pair(it.id, it) }
            }
        }

        /**
         * hash0 is the snapshot hash stored on the stream when it was read from the database, so
         * an unchanged forum compares equal.
         */
        override fun hashFor(entry: StreamBase): String? = entry.hash0

        override fun removeLocals(entries: List<Pair<String, StreamBase>>) =
                Observable.fromCallable(FeedForumsMonitorRemoveLocals(ForumDataAccess.getForumDao(), entries))
                        .subscribeOn(MonitorExecutor.getScheduler())

        override fun mapSnapshots(snapshots: List<DataSnapshot>) =
                Observable.fromCallable(FeedForumsMonitorMapSnapshots(snapshots, ForumDataAccess.getForumDao()))

        /**
         * The signed-in user reuses a copy of the current-user monitor; any other admin id gets a
         * profile monitor with a park delay set.
         */
        private class AdminDepMan(val type: ChannelType) : CollectionDependManagerCoordinator<String, StreamBase, String>() {
            override fun acquireMonitor(key: String) = if (SHProfileManager.checkIfSelf(key)) {
                SHUserManager.copyCurrentUserMonitor()
            } else {
                SHProfileManager.watchForUser(key, true).setParkDelay(10000)
            }

            // A record with no value or no adminId has no admin dependency.
            override fun dependForRecord(record: CollectionMonitor.Record<String, StreamBase>) = record.value?.adminId

            // A depend value that is not a User yields null. When mutate is false, the merge works
            // on a new record made by copyWith(value.copy(null)), and the incoming record is left
            // untouched.
            override fun mergeRecord(record: CollectionMonitor.Record<String, StreamBase>, depend: Any?, mutate: Boolean) =
                    (depend as? User)?.let { admin ->
                        record.value?.let { value ->
                            (if (mutate) record else record.copyWith(value.copy(null))).also {
                                mergeAdminToChannel(type, admin, it.value as StreamBase)
                            }
                        }
                    }
        }

        /**
         * Watches the forum's feed through the shared per-stream store, so several forums of one
         * feed use the same feed key.
         */
        private class FeedDepMan : CollectionDependManagerCoordinator<String, StreamBase, String>() {
            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10000)

            /**
             * Only Forum records have a feed dependency; any other stream gives null.
             */
            override fun dependForRecord(record: CollectionMonitor.Record<String, StreamBase>) = (record.value as? Forum)?.feedId

            override fun mergeRecord(record: CollectionMonitor.Record<String, StreamBase>, depend: Any?, mutate: Boolean) =
                    (depend as? Feed)?.let { feed ->
                        record.value?.let { value ->
                            (if (mutate) record else record.copyWith(value.copy(null))).also {
                                mergeFeedToChannel(feed, it.value as Forum)
                            }
                        }
                    }
        }
    }

    class ChannelMonitorWrap(val value: MonitorStore.Reference<String, StreamBase, ChannelMonitor>)

    /**
     * Follows one stream of the given type by id. The stored copy is emitted first, then each
     * changed database snapshot, combined with subscription events and last-message triggers. Five
     * depend managers merge typing, subscription, online, feed and admin data into the record.
     */
    class ChannelMonitor(key: String, val type: ChannelType) : SingleMonitor<String, StreamBase>(key) {

        /**
         * Hash of the last snapshot that was applied. A later snapshot with the same hash is
         * skipped, so no repeated event is emitted.
         */
        var lastHash: String? = null
        /**
         * Starts at 0. checkLastMessage emits 1, and every emission makes mapLastMessage's
         * switchMap re-subscribe to the event stream through LastMessageMapper.
         */
        private val lastMessageUpdate = BehaviorSubject.createDefault(0)

        init {
            dependManager = (
                    MonitorDependGroup(
                            TypingDepMan(type), SubDepMan(type), OnlineDepMan(), FeedDepMan(), AdminDepMan(type))
            )
        }

        companion object {
            /**
             * Same as the forum monitor's version, but public and generic over the stream type.
             */
            fun <T : StreamBase> updateSubscription(channel: T): Long =
                SHSubscriptionManager.getInstance().getSubscriptionForChannel(channel.id).let { s ->
                    channel.subscription = s
                    channel.joinedAtDate = s?.joinedAtDate
                    channel.numberUnread = s?.numberUnread ?: 0
                    -1L
                }

            /**
             * Picks the DAO for the reified type and passes the remove flag through. Any type
             * other than Channel, Feed or Forum yields null.
             */
            private inline fun <reified T : StreamBase> getLocal(key: String, remove: Boolean): T? =
                    when (T::class) {
                        Channel::class -> ChannelDataAccess.getChannelDao().getChannelById(key, remove) as? T
                        Feed::class -> FeedDataAccess.getFeedDao().getFeedById(key, remove) as? T
                        Forum::class -> ForumDataAccess.getForumDao().getForumById(key, remove) as? T
                        else -> null
                    }

            /**
             * The stored stream with this key, whichever of the three tables holds it.
             */
            @Suppress("UNCHECKED_CAST")
            fun <T : StreamBase> fetchStream(key: String): T? =
                    (ChannelDataAccess.getChannelDao().getChannelById(key, false)
                            ?: FeedDataAccess.getFeedDao().getFeedById(key, false)
                            ?: ForumDataAccess.getForumDao().getForumById(key, false)) as? T

            /**
             * Returns the DAO's upsert result, or -1 for any other type. setup treats a negative
             * result as UPDATED and any other result as CREATED.
             */
            private fun <T : StreamBase> setLocal(channel: T) =
                    when (channel) {
                        is Channel -> ChannelDataAccess.getChannelDao().upsert(channel)
                        is Feed -> FeedDataAccess.getFeedDao().upsert(channel)
                        is Forum -> ForumDataAccess.getForumDao().upsert(channel)
                        else -> -1L
                    }

            fun <T> mapTime(e: Observable<out Event<out T>>) =
                    e.map(MapTimeFunction<T>())
        }

        override fun resumeStateEvent() = StateEvent.WAITING

        /**
         * Chooses the concrete class that snapshots are deserialized into for this monitor's type.
         */
        private fun setupType() {
            when (type) {
                ChannelType.GROUP -> setup<Channel>()
                ChannelType.FEED -> setup<Feed>()
                ChannelType.FORUM -> setup<Forum>()
            }
        }

        fun checkLastMessage() {
            lastMessageUpdate.onNext(1)
        }

        private fun getQuery() = referenceFor(type).child(key)

        /**
         * Local and remote values share one pipeline. The remote stream is retried through
         * RetryErrorMapper, and every snapshot first pushes READY, even when it is then skipped.
         */
        private inline fun <reified T : StreamBase> setup() {
            val wSelf = WeakReference(this)
            val messageDao = MessageDataAccess.getMessageDao()
            val query = getQuery()
            // Key and type are copied into locals for the lambdas below.
            val monitorKey = key
            val channelType = type

            // LocalStreamLoader runs once on the monitor scheduler to produce the stored copy.
            val local = Single.just(monitorKey)
                    .observeOn(MonitorExecutor.getScheduler())
                    .map(LocalStreamLoader(wSelf))
                    .toObservable()

            val remoteEvents = RxFbUtils.observeValueEvent(query)
                    .retryWhen(RetryErrorMapper)
                    .observeOn(MonitorExecutor.getScheduler())
                    .flatMap { snap ->
                        val monitor = wSelf.get() ?: return@flatMap Observable.empty<Event<T>>()

                        monitor.pushStateEvent(StateEvent.READY)

                        // Example: if the stored node has hash "h1" and a new snapshot also hashes
                        // to "h1", nothing is emitted. A snapshot that is absent is never skipped.
                        if (snap.exists() && lastHash == snap.getHash()) {
                            Observable.empty<Event<T>>()
                        } else {
                            val w = if (snap.exists()) {
                                // A snapshot that fails to deserialize gives null, and is then
                                // passed through ChannelUtils.decode.
                                val channel = try {
                                    snap.getValue(T::class.java)
                                } catch (e: Exception) {
                                    null
                                }.let { ChannelUtils.decode(it) }

                                // The hash is recorded before the decoded value is checked, so a
                                // snapshot that decodes to null is also skipped if it arrives
                                // again unchanged.
                                monitor.lastHash = snap.getHash()
                                channel?.let {
                                    it.isRemote = true
                                    it.hash0 = monitor.lastHash
                                    // Remote copies are marked isRemote, carry the snapshot hash
                                    // in hash0 and get the group type of this monitor. Forums also
                                    // get fixPrivate before the local save.
                                    it.groupType = ChannelType.toCommonType(channelType)
                                    if (it is Forum) it.fixPrivate()
                                    Event(
                                            if (setLocal(it) < 0) EventType.UPDATED else EventType.CREATED,
                                            it
                                    )
                                } ?: Event(EventType.REMOVED, channel)
                            } else {
                                // The hash is cleared so that a node recreated later with the same
                                // content is not skipped.
                                monitor.lastHash = null
                                // When the node no longer exists, the stored copy, if any, is
                                // flagged isRemoved and sent as REMOVED. A stream never stored
                                // gives REMOVED with null.
                                val base = getLocal<T>(monitorKey, false)
                                base?.isRemoved = true
                                Event<T>(EventType.REMOVED, base)
                            }

                            Observable.just(w)
                        }
                    }

            // concat subscribes to the database only after the local load completes, so the stored
            // copy always comes first.
            val localAndRemote = Observable.concat(local, remoteEvents)

            val subscriptionEvents = SHSubscriptionManager.subscriptionEventBus()
                    .filter(KeyMatcher(monitorKey))
                    .startWith("")
                    .observeOn(MonitorExecutor.getScheduler())

            compositeDisposable += localAndRemote
                    .let { Observable.combineLatest(it, subscriptionEvents, SubscriptionUpdater) }
                    .let(this::mapLastMessage)
                    .subscribe(ChannelEventConsumer(messageDao, monitorKey, wSelf))
        }

        /**
         * Each trigger from checkLastMessage disposes the previous inner subscription and
         * subscribes to the event stream again.
         */
        private fun mapLastMessage(event: Observable<Event<StreamBase>>) =
                lastMessageUpdate.switchMap(LastMessageMapper(key, event))


        override fun resume() {
            super.resume()
            setupType()
        }

        /**
         * Logs the release with the monitor key after the base release runs.
         */
        override fun release() {
            super.release()
            Log.d("SHManager", "SHChannelManager $key RELEASE")
        }

        /**
         * Only GROUP-type Channel records depend on typing, keyed by their own id.
         */
        private class TypingDepMan(val type: ChannelType) : SingleDependManagerCoordinator<StreamBase, String>() {

            override fun acquireMonitor(key: String) = SHTypingManager.watchForTyping(type, key, null)

            override fun dependForRecord(record: StreamBase) =
                    (record as? Channel)?.let {
                        if (type == ChannelType.GROUP) it.id else null
                    }

            /**
             * Entries whose id equals the record's subscription userId are dropped, so the user's
             * own typing is never shown. A depend value that is not a list yields null.
             */
            override fun mergeRecord(record: StreamBase, depend: Any?, mutate: Boolean) =
                    (depend as? List<*>)?.mapNotNull { item ->
                        item as CollectionMonitor.Record<*, *>
                        item.value as SHTypingManager.TypingInfo?
                    }?.filter { t ->
                        t.id != record.subscription?.userId
                    }?.let { users ->
                        (if (mutate) record else record.copy(null))
                                .also { it.typingInfos = users }
                    }
        }

        /**
         * Only records with a subscription, in GROUP or FORUM monitors, watch the channel's member
         * subscriptions.
         */
        private class SubDepMan(val type: ChannelType) : SingleDependManagerCoordinator<StreamBase, String>() {
            override fun acquireMonitor(key: String) = SHSubscriptionManager.watchForChannelSubscriptions(key, type).setParkDelay(10000)

            override fun dependForRecord(record: StreamBase): String? = record.subscription?.let {
                when (type) {
                    ChannelType.GROUP -> record.id
                    ChannelType.FORUM -> record.id
                    else -> null
                }
            }

            /**
             * For a dialog, the member list is replaced, fixDialog runs unless the other side is a
             * feed admin, and links are optimized.
             */
            override fun mergeRecord(record: StreamBase, depend: Any?, mutate: Boolean) =
                    (depend as? List<*>)?.let { users ->
                        if ((record as? Channel)?.isDialog == true) {
                            (if (mutate) record else record.copy(null))
                                    .also {
                                        it.users = users.mapNotNull { item ->
                                            item as CollectionMonitor.Record<*, *>
                                            item.value as Subscription?
                                        }
                                        if (!ChannelUtils.dialogWithFeedAdmin(it)) {
                                            ChannelUtils.fixDialog(it)
                                        }
                                        it.optimizeLinks()
                                    }
                        } else {
                            // Online when any other member is online
                            users.mapNotNull { item ->
                                item as CollectionMonitor.Record<*, *>
                                item.value as Subscription?
                            }.filter {
                                it.id != record.subscription.id
                            }.fold(false) { init, item ->
                                init || item.isOnline
                            }.let { online ->
                                if (online != record.isOnline) {
                                    val forUpdate = if (mutate) record else record.copy(null)
                                    forUpdate.isOnline = online
                                    forUpdate
                                } else null
                            }
                        }
                    }
        }

        /**
         * Same admin lookup as the forum version, applied to a single stream record.
         */
        private class AdminDepMan(val type: ChannelType) : SingleDependManagerCoordinator<StreamBase, String>() {
            override fun acquireMonitor(key: String) = if (SHProfileManager.checkIfSelf(key)) {
                SHUserManager.copyCurrentUserMonitor()
            } else {
                SHProfileManager.watchForUser(key, true).setParkDelay(10000)
            }


            override fun dependForRecord(record: StreamBase) = record.adminId

            /**
             * When mutate is false, the admin name is merged into record.copy(null) rather than
             * into the record itself.
             */
            override fun mergeRecord(record: StreamBase, depend: Any?, mutate: Boolean) =
                    (depend as? User)?.let { admin ->
                        (if (mutate) record else record.copy(null)).also { mergeAdminToChannel(type, admin, it) }
                    }
        }

        private class FeedDepMan : SingleDependManagerCoordinator<StreamBase, String>() {
            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10000)

            /**
             * A forum depends on its feedId, and a dialog whose flavour is a feed depends on that
             * flavour. Any other dialog depends on its first member who is not the admin, but only
             * when ChannelUtils reports the channel user type as FEED. A non-dialog Channel has no
             * feed dependency.
             */
            override fun dependForRecord(record: StreamBase) =
                    when (record) {
                        is Forum -> record.feedId
                        is Channel ->
                            if (record.isDialog) {
                                if (ChannelUtils.flavourIsFeed(record)) {
                                    record.flavour
                                } else {
                                    record.users?.filter {
                                        it.userId != record.adminId
                                    }?.firstOrNull()?.let {
                                        if (ChannelUtils.channelUserType(record) == ChannelType.FEED) {
                                            it.feedId
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else null
                        else -> null
                    }

            override fun mergeRecord(record: StreamBase, depend: Any?, mutate: Boolean) =
                    (depend as? Feed)?.let { feed ->
                        (if (mutate) record else record.copy(null)).also { mergeFeedToChannel(feed, it) }
                    }
        }

        /**
         * Watches the online state of the other user in a dialog, as given by
         * ChannelUtils.getDialogUser.
         */
        private class OnlineDepMan : SingleDependManagerCoordinator<StreamBase, String>() {
            override fun acquireMonitor(key: String) = SHOnlineManager.watchForUser(key, true).setParkDelay(10000)

            override fun dependForRecord(record: StreamBase) =
                    (record as? Channel)?.let {
                        if (it.isDialog) {
                            ChannelUtils.getDialogUser(it)?.userId
                        } else {
                            null
                        }
                    }

            /**
             * Missing online info counts as offline. When the state matches the channel's current
             * isOnline, null is returned and no update is made.
             */
            override fun mergeRecord(record: StreamBase, depend: Any?, mutate: Boolean) =
                    (depend as? SHOnlineManager.OnlineInfo).let { onlineRecord ->
                        (record as? Channel)?.let { channel ->
                            val online = onlineRecord?.online ?: false
                            if (online == channel.isOnline) null else {
                                (if (mutate) channel else channel.copy(null) as Channel).also { it.isOnline = online }
                            }
                        }
                    }
        }
    }

    /**
     * Prepares one upload of a stream. preform stores the outcome in uploadedResult and
     * uploadedUrl, and the save methods then copy it into a stream or an update map.
     */
    abstract class UploadHandler(val id: String, val channelType: ChannelType, val upload: Upload) {

        /**
         * Resolved once, when the handler is built, for the stream id.
         */
        val ref = storageRef(id)

        var uploadedResult: FrescoHelper.LoadResult? = null
        var uploadedUrl: String? = null

        open fun uriToString(uri: Uri): String? =
                uri.toString()

        /**
         * Three outcomes are possible. With no uri, both results are cleared. When loadOptions is
         * null or isPassthrough is true, the uri string is used as the URL and no upload happens.
         * Otherwise the bitmap is loaded on the background scheduler and uploaded by
         * UploadHandlerPreformFunction, with progress reported through the task.
         */
        open fun preform(): Completable =
                upload.uri?.let { uri ->
                    loadOptions?.takeIf { !isPassthrough }?.let { loadOptions ->
                        val task = getUploadingTask(channelType, upload)
                        val control = ProgressControl().also { task.progressControl = it }
                        FrescoHelper.loadBitmap(uri, loadOptions)
                                .subscribeOn(BackgroundExecutor.getScheduler())
                                .flatMapCompletable(UploadHandlerPreformFunction(this, control))
                                .compose(RxTaskService.stickCompletable(taskId, task))
                    } ?: Completable.fromAction {
                        uploadedResult = null
                        uploadedUrl = uriToString(uri)
                    }
                } ?: Completable.fromAction {
                    uploadedResult = null
                    uploadedUrl = null
                }

        /**
         * Cleans up any upload the stream already holds under the same key, then this handler's
         * own upload.
         */
        open fun saveToChannel(streamBase: StreamBase) {
            streamBase.takeUpload(upload.key)?.cleanup()
            upload.cleanup()
        }

        /**
         * The base version adds nothing to the map and only cleans up the upload; subclasses put
         * their fields into the map.
         */
        open fun saveToMap(map: HashMap<String, Any?>): HashMap<String, Any?> {
            upload.cleanup()
            return map
        }

        /**
         * Example: stream id "abc" gives task id "abc_task", the id under which
         * RxTaskService.stickCompletable tracks the upload.
         */
        open val taskId: String get() = id + "_task"

        abstract val loadOptions: FrescoHelper.LoadOptions?

        open val isPassthrough: Boolean get() = false
    }

}
