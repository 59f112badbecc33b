/*
 * SHUserManager keeps the signed-in user's profile in three places: a private SharedPreferences
 * store, a live monitor on the user's Firebase node, and Rx chains that write changes back to that
 * node. setupUserWatch opens a UserMonitor through the MonitorStore. When resumed, the monitor
 * first emits the user restored from preferences and then every remote snapshot, and each parsed
 * snapshot is saved again with storeUser. Reads fall back in order: getCachedUser prefers the
 * monitor's value over preferences, and getUser then tries the local database and finally
 * Firebase. Profile and wallpaper updates compress and upload an image, prefetch it, then patch
 * only the changed child fields. The manager-wide compositeDisposable holds subscriptions from
 * both setupUserWatch and every UserMonitor, so clearing it ends both.
 */
package com.aldenix.core.managers

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import com.facebook.imagepipeline.request.ImageRequest
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.StorageReference
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.db.dataAccess.UserDataAccess
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.UUIDUtil
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.model.base.StreamPaletteColor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import com.aldenix.core.service.FcmNotificationService
import com.aldenix.core.service.RxTaskService
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

object SHUserManager {
    /**
     * Lazily opened store named "localUser" that holds one saved user at a time, written by
     * User.storeSelf and read back by User.createFrom.
     */
    private val preferences: SharedPreferences by lazy {
        AldenixBuddyApplication.getInstance()
                .applicationContext
                .getSharedPreferences("localUser", Context.MODE_PRIVATE)
    }

    /**
     * Profile images are resized with the MAX resize type to 512 and saved as JPEG quality 20;
     * wallpapers use 1024 and quality 80.
     */
    private const val UPLOAD_SIZE = 512
    private const val UPLOAD_QUALITY = 20
    private const val BACKGROUND_SIZE = 1024
    private const val BACKGROUND_QUALITY = 80

    /**
     * Monitors keyed by user id; pause and resume at the bottom of this object act on every
     * monitor held here.
     */
    private val monitorHolder = MonitorStore<String, User>()
    /**
     * Shared by setupUserWatch and UserMonitor.setup, so a clear() here also disposes the
     * monitors' Firebase listeners.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * The reference opened by setupUserWatch; getMonitor and getCachedUser return null-based
     * fallbacks while it is null.
     */
    private var currentUserMonitor: MonitorStore.Reference<String, User, UserMonitor>? = null

    @JvmStatic
    fun getInstance(): SHUserManager = this

    /**
     * Synchronized with the other preference methods so read-merge-write is not interleaved.
     * Example: stored user "a" has local info L and user "a" arrives with none, so it is saved
     * with L; user "b" arriving with none gets a fresh LocalInfo instead.
     */
    @Synchronized
    internal fun storeUser(user: User) = preferences.run {
        val saved = User.createFrom(this)
        // Keep the stored local info when the same user is saved again
        if (saved?.uid == user.uid && user.localInfo == null) {
            user.localInfo = saved.localInfo ?: User.LocalInfo()
        } else if (user.localInfo == null) {
            user.localInfo = User.LocalInfo()
        }
        user.storeSelf(this)
    }

    /**
     * Wipes the whole store only when it holds this user id and returns the removed user, which
     * UserMonitor passes on in its REMOVED event; any other id leaves the store untouched and
     * yields null.
     */
    @Synchronized
    fun clearUser(userId: String): User? = preferences.run {
        val saved = User.createFrom(this)
        if (saved?.uid == userId) {
            edit().clear().apply()
            saved
        } else null
    }

    /**
     * Returns the stored user only for a matching id, and always with a non-null localInfo so
     * callers can edit it directly.
     */
    @Synchronized
    private fun restoreUser(userId: String): User? =
            User.createFrom(preferences)?.let {
                if (it.uid == userId) it.also {
                    if (it.localInfo == null) {
                        it.localInfo = User.LocalInfo()
                    }
                } else null
            }

    fun setupUserWatch(userId: String) {
        // The previous reference is closed and its event subscription disposed before a new one is
        // taken, so only one user monitor stays open through this manager.
        currentUserMonitor?.close()
        compositeDisposable.clear()
        // resumeOnCreate makes the new monitor resume at once, which runs UserMonitor.setup and
        // starts emitting.
        val reference = monitorHolder.get(userId, resumeOnCreate = true) {
            UserMonitor(it)
        }
        // Each event becomes the user's uid, or "" when the user was removed or the value is null.
        // distinct() lets each value through only once for the life of this subscription. So the
        // events a, a, removed, a push a token for "a" and then for "" and nothing more. The token
        // goes to getCachedUser(), not to the event's user.
        compositeDisposable.add(reference.get().eventSource
                .map { event ->
                    event.value?.uid?.takeIf { event.type != Monitor.EventType.REMOVED } ?: ""
                }
                .distinct()
                .flatMapCompletable {
                    getCachedUser()?.run {
                        FcmNotificationService.getToken()
                                .flatMapCompletable { fcmToken ->
                                    updateToken(this, fcmToken).retryWhen { attempts ->
                                        attempts.switchMap {
                                            // A failed token write is retried every 5 seconds with
                                            // no limit; onErrorComplete below only absorbs errors
                                            // from fetching the FCM token.
                                            Flowable.timer(5, TimeUnit.SECONDS)
                                        }
                                    }
                                }
                                .onErrorComplete()
                    } ?: Completable.complete()
                }
                .subscribe())
        currentUserMonitor = reference
    }

    /**
     * Unlike setupUserWatch, this also empties the MonitorStore, so the next setupUserWatch builds
     * a fresh monitor.
     */
    fun stopUserWatch() {
        currentUserMonitor?.close()
        compositeDisposable.clear()
        monitorHolder.clear()
        currentUserMonitor = null
    }

    /**
     * A further reference to the same monitor, for callers that keep it open on their own.
     */
    fun copyCurrentUserMonitor() = currentUserMonitor?.share()

    fun getMonitor() = currentUserMonitor?.get()

    /**
     * Falls back to preferences when no monitor is open or it has no value yet.
     */
    fun getCachedUser(): User? = getMonitor()?.value ?: getSavedUser()

    /**
     * With no signed-in Firebase user the uid is "", and restoreUser then returns null unless the
     * stored user's uid matches.
     */
    fun getSavedUser(): User? = restoreUser(getCurrentUid())

    @Synchronized
    fun clearLocalInfo() {
        getCachedUser()?.run {
            localInfo = User.LocalInfo()
            storeUser(this)
        }
    }

    /**
     * The block edits a LocalInfo (a new one if none exists) and its Boolean is returned. The user
     * is stored whatever the block returns. Without a cached user nothing runs and the result is
     * false.
     */
    @Synchronized
    fun modifyLocalUserInfo(block: User.LocalInfo.() -> Boolean): Boolean {
        return getCachedUser()?.run {
            val lInfo = localInfo ?: User.LocalInfo()
            val result = block(lInfo)
            localInfo = lInfo
            storeUser(this)
            // Non-local return out of modifyLocalUserInfo with the block's result.
            return result
        } ?: false
    }

    fun getCurrentUid() = FirebaseAuth.getInstance().currentUser?.uid ?: ""

    /**
     * Tries the cached user (only if its uid matches), then the local user table on the background
     * scheduler, and only when both miss falls through to getRemoteUser with the same sync flag.
     */
    fun getUser(userId: String, sync: Boolean = false) =
            Maybe.create<User> {
                getCachedUser()?.run {
                    if (uid == userId) {
                        it.onSuccess(this)
                        return@create
                    }
                }
                UserDataAccess.getUserDao().getUserById(userId)?.also { localUser ->
                    it.onSuccess(localUser)
                } ?: it.onComplete()
            }.subscribeOn(BackgroundExecutor.getScheduler())
                    .switchIfEmpty(getRemoteUser(userId, sync))

    /**
     * defer builds the database references at subscription time, so the current uid is read when
     * the chain runs.
     */
    fun getRemoteUser(userId: String, sync: Boolean = false): Maybe<User> = Maybe
            .defer {
                val dRef = FireBaseManager.returnUserDataBaseReference().child(userId)
                (if (sync) {
                    // With sync set, a random UUID is written under the current user's mock node,
                    // with removal registered for disconnect, before the user node is read once.
                    val ref = FireBaseManager.returnMockDataBaseReference().child(getCurrentUid())
                    RxFbUtils.transactionSet(ref, UUIDUtil.getUUID(), false)
                            .doOnSubscribe { ref.onDisconnect().removeValue() }
                } else Completable.complete())
                        .andThen(RxFbUtils.observeSingleValueEvent(dRef))
                        .flatMapMaybe { snapshot ->
                            if (snapshot.exists()) (try {
                                snapshot.getValue(User::class.java)
                            } catch (e: Exception) {
                                null
                            })?.let { Maybe.just(it) }
                                    ?: Maybe.empty()
                            else Maybe.empty()
                        }
            }

    /** The user's own feed, if they have one. */
    fun getFeed(user: User): Maybe<Feed> =
            user.feedId?.let { feedId -> SHChannelManager.getChannel(feedId, ChannelType.FEED).ofType(Feed::class.java) } ?: Maybe.empty()

    /**
     * Upload location for this user's profile and wallpaper images.
     */
    internal fun storageRef(userId: String): StorageReference = FireBaseManager.returnFireBaseStorageProfileUploads(userId)

    /**
     * Sets both name fields to the given name, optionally uploads a profile image, then writes the
     * whole user object to its node and caches it in preferences only after that write completes.
     * A null uri skips the upload and performs only the write.
     */
    fun createUser(user: User, name: String?, uri: Uri?): Completable {
        val ref = FireBaseManager.returnUserDataBaseReference().child(user.uid)
        val task = getUploadingTask(ChannelType.GROUP, false)
        user.firstName = name
        user.userName = name
        var image: Completable = uri?.let {
            // The load step also makes a thumbnail of size THUMB64_SIZE, kept with the compressed
            // JPEG for the thumb64 fields.
            FrescoHelper.loadBitmap(it, FrescoHelper.LoadOptions.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY)
                    .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, UPLOAD_SIZE))
                    .generateThumb(true)
                    .thumbSize(MediaUtils.THUMB64_SIZE))
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .flatMap {
                        // The prefetch warms the image cache; it is capped at 5 seconds and its
                        // failure is ignored, so the uploaded URL still comes through.
                        RxFbUpload.upload(storageRef(user.uid), it.compressed, it.extension)
                                .flatMap { url ->
                                    FrescoHelper.prefetchImageRx(StringUtils.optimizeUrl(url))
                                            .timeout(5, TimeUnit.SECONDS)
                                            .onErrorComplete()
                                            .toSingleDefault(url)
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess { url ->
                                    user.profileImage = url
                                    // The same upload fills both the profile and the forum image
                                    // fields.
                                    user.profileThumb64 = it.thumb64
                                    user.forumImage = url
                                    user.forumThumb64 = it.thumb64
                                }
                    }
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .ignoreElement()
                    .compose(RxTaskService.stickCompletable(task))
        } ?: Completable.complete()
        // The user write waits for the image chain, so the uploaded URLs are already set on the
        // user when it is sent.
        image = image.andThen(RxFbUtils.transactionSet(ref, user, false))
                .doOnComplete {
                    storeUser(user)
                }
        return image
    }

    fun deleteUser(user: User): Completable {
        val ref = FireBaseManager.returnUserDataBaseReference().child(user.uid)
        CrashHelper.log("Delete user ${user.uid}")
        // Setting the node to null removes the user's whole record.
        return RxFbUtils.transactionSet(ref, null, false)
    }

    fun updateToken(user: User, token: String?): Completable {
        CrashHelper.log("Update token ${user.uid}")
        // Patches only the token child and leaves the rest of the node untouched.
        return RxFbUtils.updateExistingChildValues(FireBaseManager.returnUserDataBaseReference().child(user.uid),
                hashMapOf("token" to token), false).ignoreElement()
    }

    fun removeFeed(user: User): Completable {
        CrashHelper.log("Remove user's ${user.uid} feed")
        // Nulls the five feed fields on the user's node, leaving every other field as it is.
        return RxFbUtils.updateExistingChildValues(FireBaseManager.returnUserDataBaseReference().child(user.uid),
                hashMapOf(
                        "feedId" to null,
                        "feedImage" to null,
                        "feedThumb64" to null,
                        "feedName" to null,
                        "feedSubscriptionId" to null
                ), false).ignoreElement()
    }

    fun updateNotificationStatus(user: User, enabled: Boolean): Completable {
        return RxFbUtils.updateExistingChildValues(FireBaseManager.returnUserDataBaseReference().child(user.uid),
                hashMapOf("enableSound" to enabled), true).ignoreElement()
    }

    /**
     * The user-node field names for the name, image and thumbnail of one channel type.
     */
    private data class ProfileFields(
            val name: String,
            val image: String,
            val thumb64: String
    )

    /**
     * Builds a map of changed fields and patches the user node with it, returning the user parsed
     * from the result. An uploaded image fills the image and thumb fields, no uri with
     * nullAsRemove nulls them, and otherwise the map starts empty. A non-null name is then added.
     * Example: GROUP, no uri, nullAsRemove false, name "Ann" gives {firstName: "Ann"}. An empty
     * map skips the write and returns localUser.
     */
    fun updateProfile(localUser: User, channelType: ChannelType, name: String?, uri: Uri?, nullAsRemove: Boolean) = run {
        CrashHelper.log("Update profile ${localUser.uid}")
        val (nameField, imageField, thumbField) = when (channelType) {
            ChannelType.FEED -> ProfileFields(
                    name = "feedName",
                    image = "feedImage",
                    thumb64 = "feedThumb64"
            )
            ChannelType.GROUP -> ProfileFields(
                    name = "firstName",
                    image = "profileImage",
                    thumb64 = "profileThumb64"
            )
            ChannelType.FORUM -> ProfileFields(
                    name = "userName",
                    image = "forumImage",
                    thumb64 = "forumThumb64"
            )
        }
        val task = getUploadingTask(channelType, false)
        (uri?.let {
            FrescoHelper.loadBitmap(it, FrescoHelper.LoadOptions
                    .compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY)
                    .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, UPLOAD_SIZE))
                    .generateThumb(true)
                    .thumbSize(MediaUtils.THUMB64_SIZE))
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .flatMap { jpeg ->
                        RxFbUpload.upload(storageRef(localUser.uid), jpeg.compressed, jpeg.extension)
                                .flatMap { url ->
                                    FrescoHelper.prefetchImageRx(StringUtils.optimizeUrl(url))
                                            .timeout(5, TimeUnit.SECONDS)
                                            .onErrorComplete()
                                            .toSingleDefault(url)
                                }
                                .flatMap {
                                    Single.just(hashMapOf<String, Any?>(imageField to it, thumbField to jpeg.thumb64))
                                }
                    }
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .compose(RxTaskService.stickSingle(task))
        } ?: (if (nullAsRemove) Single.just(hashMapOf<String, Any?>(imageField to null, thumbField to null)) else {
            Single.just(HashMap<String, Any?>())
        })).map { userFields ->
            name?.let {
                userFields[nameField] = it
            }
            userFields
        }.flatMap {
            if (it.isEmpty()) Single.just(localUser) else
                RxFbUtils.updateExistingChildValues(FireBaseManager.returnUserDataBaseReference().child(localUser.uid), it, false)
                        .map {
                            // If the returned snapshot cannot map to User, the caller still gets
                            // the unchanged localUser.
                            try {
                                it.getValue(User::class.java)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                localUser
                            }
                        }
        }
    }

    /**
     * The user-node field names for the background and palette of one channel type.
     */
    private data class WallpaperFields(
            val wpField: String,
            val paletteField: String
    )

    /**
     * Chooses by uri: null clears both the background and the palette fields, the built-in black
     * or default background writes its marker string, and any other image is compressed, uploaded
     * and written by URL. Palette values are written as "field/child" paths, so only those four
     * palette children change and any others stay.
     */
    fun updateWallpaper(localUser: User, channelType: ChannelType, uri: Uri?) = run {
        CrashHelper.log("Update wallpaper ${localUser.uid}")
        val (wpField, paletteField) = when (channelType) {
            ChannelType.FEED -> WallpaperFields(
                    wpField = "feedBackground",
                    paletteField = "feedPalette"
            )
            ChannelType.GROUP -> WallpaperFields(
                    wpField = "groupBackground",
                    paletteField = "groupPalette"
            )
            ChannelType.FORUM -> WallpaperFields(
                    wpField = "forumBackground",
                    paletteField = "forumPalette"
            )
        }
        when {
            uri == null -> Single.just(hashMapOf<String, Any?>(wpField to null, paletteField to null))
            // The built-in backgrounds are loaded only for info, and the palette generation is
            // requested there; nothing is uploaded. Each is prefetched into the small image cache.
            uri == StreamPalette.blackBackgroundUri -> FrescoHelper.loadBitmap(uri, FrescoHelper.LoadOptions.info().generatePalette(true))
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .flatMap {
                        FrescoHelper.prefetchImageRx(StreamPalette.blackBackgroundUri, ImageRequest.CacheChoice.SMALL)
                                .timeout(5, TimeUnit.SECONDS)
                                .onErrorComplete()
                                .toSingleDefault(it)
                    }
                    .flatMap {
                        Single.just(hashMapOf<String, Any?>(wpField to StreamPalette.blackBackgroundString,
                                "$paletteField/textColorDark" to false,
                                "$paletteField/textHeaderColorDark" to null,
                                "$paletteField/headerBackground" to null,
                                "$paletteField/background" to StreamPaletteColor.fromRGB(Color.BLACK)))
                    }
                    .subscribeOn(BackgroundExecutor.getScheduler())
            uri == StreamPalette.defaultBackgroundUri -> FrescoHelper.loadBitmap(uri, FrescoHelper.LoadOptions.info().generatePalette(true))
                    .subscribeOn(BackgroundExecutor.getScheduler())
                    .flatMap {
                        FrescoHelper.prefetchImageRx(StreamPalette.defaultBackgroundUri, ImageRequest.CacheChoice.SMALL)
                                .timeout(5, TimeUnit.SECONDS)
                                .onErrorComplete()
                                .toSingleDefault(it)
                    }
                    .flatMap {
                        Single.just(hashMapOf<String, Any?>(wpField to StreamPalette.defaultBackgroundString,
                                "$paletteField/textColorDark" to false,
                                "$paletteField/textHeaderColorDark" to null,
                                "$paletteField/headerBackground" to null,
                                "$paletteField/background" to StreamPaletteColor.fromPalette(it.palette)))
                    }
                    .subscribeOn(BackgroundExecutor.getScheduler())
            else -> {
                // A custom wallpaper is prefetched by its uploaded URL. The palette comes from the
                // locally loaded bitmap, which the prefetch passes through.
                FrescoHelper.loadBitmap(uri, FrescoHelper.LoadOptions
                        .compress(Bitmap.CompressFormat.JPEG, BACKGROUND_QUALITY)
                        .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, BACKGROUND_SIZE))
                        .generatePalette(true))
                        .subscribeOn(BackgroundExecutor.getScheduler())
                        .flatMap {
                            RxFbUpload.upload(storageRef(localUser.uid), it.compressed, it.extension)
                                    .flatMap { url ->
                                        FrescoHelper.prefetchImageRx(StringUtils.optimizeUrl(url))
                                                .timeout(5, TimeUnit.SECONDS)
                                                .onErrorComplete()
                                                .toSingleDefault(it)
                                                .flatMap {
                                                    Single.just(hashMapOf<String, Any?>(wpField to url,
                                                            "$paletteField/textColorDark" to false,
                                                            "$paletteField/textHeaderColorDark" to null,
                                                            "$paletteField/headerBackground" to null,
                                                            "$paletteField/background" to StreamPaletteColor.fromPalette(it.palette)))

                                                }
                                    }
                        }
                        .subscribeOn(BackgroundExecutor.getScheduler())
                        .compose(RxTaskService.stickSingle(getUploadingTask(channelType, true)))
            }
        }
    }.flatMap {
        // Same write-and-parse step as updateProfile, with localUser returned when parsing fails.
        if (it.isEmpty()) Single.just(localUser) else
            RxFbUtils.updateExistingChildValues(FireBaseManager.returnUserDataBaseReference().child(localUser.uid), it, false)
                    .map {
                        try {
                            it.getValue(User::class.java)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            localUser
                        }
                    }
    }

    /**
     * Unlike updateWallpaper, this replaces the whole palette child of the chosen channel type
     * through a transaction.
     */
    fun updateWallpaperPalette(localUser: User, channelType: ChannelType, palette: StreamPalette) = run {
        CrashHelper.log("Update wallpaper palette ${localUser.uid}")
        val paletteField = when (channelType) {
            ChannelType.FEED -> "feedPalette"
            ChannelType.GROUP -> "groupPalette"
            ChannelType.FORUM -> "forumPalette"
        }
        RxFbUtils.transactionSet(FireBaseManager.returnUserDataBaseReference().child(localUser.uid).child(paletteField), palette, false)
    }

    /**
     * A task whose notification title names what is being uploaded, chosen by channel type and by
     * the image-or-wallpaper flag.
     */
    private fun getUploadingTask(channelType: ChannelType, wallpaper: Boolean): RxTaskService.RxTask =
            object : RxTaskService.RxTask() {

                override fun getContentTitle(context: Context): String {
                    return when (channelType) {
                        ChannelType.GROUP -> {
                            context.getString(if (wallpaper) R.string.uploading_group_wallpaper else R.string.uploading_group_image)
                        }
                        ChannelType.FEED -> {
                            context.getString(if (wallpaper) R.string.uploading_feed_wallpaper else R.string.uploading_feed_image)
                        }
                        ChannelType.FORUM -> {
                            context.getString(if (wallpaper) R.string.uploading_forum_wallpaper else R.string.uploading_forum_image)
                        }
                    }
                }

            }

    /**
     * Delegates to SHContactsManager.
     */
    fun clearLocalDatabase(): Completable = SHContactsManager.clearLocalDatabase()

    fun pause() = monitorHolder.pause()

    fun resume() = monitorHolder.resume()

    class UserMonitorWrap(
            val value: MonitorStore.Reference<String, User, UserMonitor>
    )

    /**
     * Monitor for one user node. It stays in the WAITING state after resume until the first remote
     * snapshot pushes READY.
     */
    class UserMonitor(val userId: String) : SingleMonitor<String, User>(userId) {
        override fun resumeStateEvent(): Monitor.StateEvent = Monitor.StateEvent.WAITING

        // Emits the locally stored user first, which may carry a null value, and then every remote
        // value event, in that order because of concat.
        private fun setup() {
            val dRef = FireBaseManager.returnUserDataBaseReference().child(key)
            val localUser = Single.just(key)
                    .observeOn(MonitorExecutor.getScheduler())
                    .map {
                        Monitor.Event(Monitor.EventType.UPDATED, SHUserManager.restoreUser(key))
                    }
                    .toObservable()
            // Listener errors resubscribe after 5 seconds with no retry limit.
            val remoteUser = RxFbUtils.observeValueEvent(dRef).retryWhen { attempts ->
                attempts.switchMap {
                    Observable.timer(5, TimeUnit.SECONDS)
                }
            }
                    .observeOn(MonitorExecutor.getScheduler())
                    .map {
                        pushStateEvent(Monitor.StateEvent.READY)
                        if (it.exists()) {
                            val user = try {
                                it.getValue(User::class.java)
                            } catch (ex: Exception) {
                                null
                            }
                            if (user != null) {
                                // The group background type is derived from groupBackground before
                                // the user is stored and emitted.
                                user.groupPalette?.backgroundType = StreamPalette.getBackgroundType(user.groupBackground)
                                storeUser(user)
                                Monitor.Event(Monitor.EventType.UPDATED, user)
                            } else {
                                Monitor.Event(Monitor.EventType.REMOVED, null)
                            }
                        } else {
                            // A missing node clears the stored copy when it belongs to this user,
                            // and the cleared user is sent along with the event.
                            Monitor.Event(Monitor.EventType.REMOVED, SHUserManager.clearUser(userId))
                        }
                    }
            // This subscription lives in the manager's shared disposable, so it ends when
            // setupUserWatch or stopUserWatch clears it.
            compositeDisposable.add(Observable.concat(localUser, remoteUser)
                    .subscribe {
                        Log.d("SHManager", "SHUserManager $key ${it.type} ${it.value}")
                        push(it)
                    })
        }

        // Each resume runs setup after the base class resumes, so the emitted events follow the
        // base resume handling.
        override fun resume() {
            super.resume()
            setup()
        }
    }

}
