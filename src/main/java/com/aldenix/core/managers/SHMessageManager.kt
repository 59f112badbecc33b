/*
 * Manages chat, feed and forum messages: it keeps shared live monitors over the Firebase message
 * tree and the local message DAO, and builds the RxJava flows that send, edit, retry and delete
 * messages and upload their media. Monitors are handed out through three MonitorStore instances
 * keyed by channel or message path, and the store-wide pause, resume and release calls go to all
 * three. Local changes reach open monitors through two serialized in-process buses: one carries
 * whole message events stamped with elapsedRealtimeNanos, the other only a channel id and message
 * id to re-emit. Send flows write locally and remotely, push events on these buses, and record in
 * processingMessages which message ids have a send in flight.
 */
package com.aldenix.core.managers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.util.Patterns
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.hash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.tagging.TaggingAux
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.MessageUtils
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.managers.utils.comparators.MessageComparator
import com.aldenix.core.managers.utils.progress.ProgressCompositeControl
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.model.User
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.CollectionDependManagerCoordinator
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.MergedCollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorDependGroup
import com.aldenix.core.monitor.MonitorIndex
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleDependManagerCoordinator
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import com.aldenix.core.service.RxTaskService
import com.aldenix.core.service.AldenixMediaService
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Date
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

@Suppress("unused", "MemberVisibilityCanBePrivate")
object SHMessageManager {

    internal val TAG = SHMessageManager::class.java.simpleName

    /**
     * Collection monitors for message lists, keyed as in watchForMessages: a bare channel id for
     * top-level messages, or "channelId/messageId" for the comments under one message.
     */
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, Message>>(16 * 1024)
    /**
     * Merged monitors created through getMergedMonitor; the caller's factory decides what each key
     * stands for.
     */
    private val monitorMergeHolder = MonitorStore<String, CollectionMonitor.Record<String, Message>>()
    /**
     * Single-message monitors keyed by message id, or "baseId/messageId" for a comment;
     * mutateLocalMessageById looks monitors up here by bare id, so it finds top-level message
     * monitors only.
     */
    private val monitorOneHolder = MonitorStore<String, Message>(16 * 1024)


    /**
     * Set as the hint on events produced by local DAO reads and writes, as opposed to events
     * decoded from the remote tree.
     */
    const val MESSAGE_LOCAL_HINT = "MESSAGE_LOCAL_HINT"

    /**
     * Carries local message events paired with an elapsedRealtimeNanos stamp. toSerialized lets
     * callers on the background, monitor and calling threads invoke onNext concurrently;
     * MessageMonitor uses the stamp to drop events older than the last one it applied.
     */
    private val localMessageBus: Subject<Pair<Monitor.Event<Message>, Long>> = PublishSubject.create<Pair<Monitor.Event<Message>, Long>>().toSerialized()

    /**
     * Carries (channelId, messageId) pairs asking open monitors to re-emit their current copy of
     * that message; no message data travels on this bus.
     */
    @Suppress("SimplifiableCallChain")
    private val localUpdateSubject: Subject<Pair<String, String>> = PublishSubject.create<Pair<String, String>>().toSerialized()

    @JvmStatic
    fun getInstance(): SHMessageManager = this

    private fun localBus(): Observable<Pair<Monitor.Event<Message>, Long>> = localMessageBus
    private fun localUpdateBus(): Observable<Pair<String, String>> = localUpdateSubject

    /**
     * Publishes an event to every monitor listening on the local bus. The default stamp is taken
     * at call time; reusing one stamp for two events, as sendMessage does for a comment-count bump
     * and its rollback, lets the second event pass MessageMonitor's lastTs <= ts check.
     */
    internal fun pushLocalEvent(e: Monitor.Event<out Message>, ts:Long = SystemClock.elapsedRealtimeNanos()) {
        @Suppress("UNCHECKED_CAST")
        localMessageBus.onNext((e as Monitor.Event<Message>) to ts)
    }

    fun watchForMessagesWrap(channelId: String, messageId: String?, type: ChannelType, resumeOnCreate: Boolean = true) =
        MessagesMonitorWrap(watchForMessages(channelId, messageId, type, resumeOnCreate))


    /**
     * Returns a shared reference to the list monitor for a channel, or for the comments of one
     * message when messageId is given. Example: channel "c1" with message "m7" uses key "c1/m7",
     * channel "c1" alone uses "c1"; the lambda supplies a new MessagesMonitor when the store needs
     * one for that key.
     */
    fun watchForMessages(channelId: String, messageId: String?, type: ChannelType, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, MessagesMonitor> {
        val key = if (messageId != null) "$channelId/$messageId" else channelId

        return monitorHolder.get(key, resumeOnCreate) {
            MessagesMonitor(it, type, channelId, messageId)
        }
    }

    /**
     * Looks up a list monitor with the same key scheme as watchForMessages without creating one;
     * gives null when nothing is stored under the key or the stored monitor is not a
     * MessagesMonitor.
     */
    fun findMonitorForMessages(channelId: String, messageId: String?): MessagesMonitor? {
        val key = if (messageId != null) "$channelId/$messageId" else channelId

        val wrap = monitorHolder.find(key)

        @Suppress("UNCHECKED_CAST")
        return wrap as? MessagesMonitor
    }

    fun watchForMessageWrap(base: StreamBase, messageId: String, resumeOnCreate: Boolean = true) = MessageMonitorWrap(watchForMessage(base, messageId, resumeOnCreate))

    /**
     * Comment monitors are keyed "baseId/messageId" and top-level ones by the bare id, so when
     * baseId equals messageId the key has no slash. MessageMonitor's init splits the key back into
     * its two ids.
     */
    fun watchForMessage(channelId: String, baseId: String, messageId: String, type: ChannelType, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, Message, MessageMonitor> {
        return if (baseId != messageId)
            watchForMessage(channelId, "$baseId/$messageId", type, resumeOnCreate)
        else
            watchForMessage(channelId, messageId, type, resumeOnCreate)
    }

    /**
     * The channel type comes from the stream, falling back to GROUP when ChannelUtils returns
     * null.
     */
    fun watchForMessage(base: StreamBase, messageId: String, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, Message, MessageMonitor> {
        val type = ChannelUtils.channelType(base) ?: ChannelType.GROUP
        return watchForMessage(base.id, messageId, type, resumeOnCreate)
    }

    fun watchForMessageWrap(channelId: String, messageId: String, type: ChannelType, resumeOnCreate: Boolean = true) = MessageMonitorWrap(watchForMessage(channelId, messageId, type, resumeOnCreate))
    /**
     * All single-message overloads end here; the key is used as given, so a key containing a slash
     * yields a comment monitor.
     */
    fun watchForMessage(channelId: String, messageId: String, type: ChannelType, resumeOnCreate: Boolean = true): MonitorStore.Reference<String, Message, MessageMonitor> {
        return monitorOneHolder.get(messageId, resumeOnCreate) {
            MessageMonitor(it, type, channelId)
        }
    }


    /**
     * The factory receives the key; the result is cast to the base merged-monitor reference type,
     * so callers get the general type back rather than Mon.
     */
    @Suppress("UNCHECKED_CAST")
    fun <Mon : MergedCollectionMonitor<String, String, Message>> getMergedMonitor(
        key: String,
        resumeOnCreate: Boolean = true,
        factory: (String)-> Mon
    ) = monitorMergeHolder.get(key, resumeOnCreate) { factory.invoke(key) } as MonitorStore.Reference<String,CollectionMonitor.Record<String, Message>, MergedCollectionMonitor<String, String, Message>>

    fun restartMessagesMonitor(monitor: MessagesMonitor) {
        monitorHolder.restart(monitor)
    }

    fun restartMessageMonitor(monitor: MessageMonitor) {
        monitorOneHolder.restart(monitor)
    }

    /**
     * Clears all three stores and then compositeDisposable, which disposes every subscription
     * handed in through addDisposable.
     */
    fun releaseAllMonitors() {
        monitorHolder.clear()
        monitorOneHolder.clear()
        monitorMergeHolder.clear()

        compositeDisposable.clear()
    }

    /**
     * Resumes every store in turn; pause below mirrors it for the same three stores.
     */
    fun resume() {
        monitorHolder.resume()
        monitorOneHolder.resume()
        monitorMergeHolder.resume()
    }

    fun pause() {
        monitorHolder.pause()
        monitorOneHolder.pause()
        monitorMergeHolder.pause()
    }

    /**
     * Reads one message from the DAO on the background scheduler. A null row makes
     * Maybe.fromCallable complete empty instead of emitting.
     */
    fun getLocalMessage(messageId: String): Maybe<Message> {
        return Maybe.fromCallable(getLocalMessageCallable(messageId))
            .subscribeOn(BackgroundExecutor.getScheduler())
    }

    private fun getLocalMessageCallable(messageId: String) = Callable {
        MessageDataAccess.getMessageDao().getMessageById(messageId)
    }

    /**
     * Fetches one message from the remote tree and stores it in the DAO without firing a local
     * event, so open monitors are not notified. Blank ids fail at once with a bare Error. Both the
     * read subscription and the mapping run on the monitor scheduler.
     */
    fun preloadMessage(channelType: ChannelType, channelId: String, messageId: String): Completable {
            if (channelId.isBlank() || messageId.isBlank())
                return Completable.error(Error())

            val dbRef = referenceForType(channelType).child(channelId).child(messageId)

            return RxFbUtils.observeSingleValueEvent(dbRef)
                .observeOn(MonitorExecutor.getScheduler())
                .flatMapCompletable(preloadMessageMapper())
                .subscribeOn(MonitorExecutor.getScheduler())
        }


    /**
     * Snapshots that MessageUtils.decode turns into null complete without writing anything.
     */
    private fun preloadMessageMapper() = Function<DataSnapshot, CompletableSource> { snap ->
            val message = MessageUtils.decode(snap)
            if (message != null) {
                insertLocalMessageRx(message, false)
            } else
                Completable.complete()
        }

    fun reloadLocalMessage(msg: Message) = reloadLocalMessage(msg, SystemClock.elapsedRealtimeNanos())

    /**
     * Pushes a copy rather than the caller's object as an UPDATED event, so listeners do not hold
     * the instance the caller keeps.
     */
    fun reloadLocalMessage(msg: Message, ts:Long) {
        pushLocalEvent(Monitor.Event(Monitor.EventType.UPDATED, msg.copy()), ts)
    }

    private fun mutateLocalMessageByIdNoOp(): (Message)->Unit = {}

    /**
     * Edits the current value of an open single-message monitor and broadcasts it. Returns false
     * and does nothing when no monitor is stored under id or it has no value yet. The action works
     * on a copy, so the monitor's own value changes only through the pushed UPDATED event;
     * sendMessage uses the result to know whether a rollback is needed.
     */
    fun mutateLocalMessageById(id:String, ts:Long = SystemClock.elapsedRealtimeNanos(), action: (Message)->Unit = mutateLocalMessageByIdNoOp()) : Boolean {
        val msg = (monitorOneHolder.find(id) as? MessageMonitor)?.value?.copy() ?: return false

        action.invoke(msg)

        pushLocalEvent(Monitor.Event(Monitor.EventType.UPDATED, msg), ts)

        return true
    }

    /**
     * Only asks monitors to re-emit what they already hold; nothing is read from the DAO or the
     * network.
     */
    fun reloadLocalMessageById(channelId: String, messageId:String) {
        localUpdateSubject.onNext(channelId to messageId)
    }

    /**
     * The upsert comes before the event, so a listener that reads the DAO when it sees the event
     * finds the row. With fire false the row is written without any event.
     */
    private fun insertLocalMessageAction(fire: Boolean, msg: Message) = Action {
        MessageDataAccess.getMessageDao().upsert(msg)

        if (fire) {
            pushLocalEvent(Monitor.Event<Message>(Monitor.EventType.CREATED, msg).apply { hint = MESSAGE_LOCAL_HINT })
        }
    }

    /**
     * Both subscribeOn and observeOn use the background scheduler, so the DAO write runs there and
     * downstream steps continue there.
     */
    fun insertLocalMessageRx(msg: Message, fire: Boolean = true): Completable {
        return Completable.fromAction(insertLocalMessageAction(fire, msg))
            .subscribeOn(BackgroundExecutor.getScheduler())
            .observeOn(BackgroundExecutor.getScheduler())
    }

    /**
     * Deletes the row and announces REMOVED with the local hint in every case.
     */
    private fun removeLocalMessageAction(deleteTemp: Boolean, msg: Message) = Action {
        val dao = MessageDataAccess.getMessageDao()

        dao.delete(msg)

        pushLocalEvent(Monitor.Event<Message>(Monitor.EventType.REMOVED, msg).apply { hint = MESSAGE_LOCAL_HINT })
    }

    fun removeLocalMessageRx(msg: Message, deleteTemp: Boolean = true): Completable {
        return Completable.fromAction(removeLocalMessageAction(deleteTemp, msg))
            .subscribeOn(BackgroundExecutor.getScheduler())
            .observeOn(BackgroundExecutor.getScheduler())
    }

    /**
     * Fire-and-forget: the Completable is subscribed right away and its Disposable is dropped.
     */
    fun insertLocalMessage(msg: Message) {
        insertLocalMessageRx(msg).subscribe()
    }

    fun removeLocalMessage(msg: Message) {
        removeLocalMessageRx(msg).subscribe()
    }

    /**
     * Maps a channel type to the root of its top-level messages: conversations for GROUP, feed
     * tweets for FEED, forum messages for FORUM.
     */
    internal fun referenceForType(type: ChannelType) : DatabaseReference {
        return when(type) {
            ChannelType.GROUP -> FireBaseManager.returnConversationsDataBaseReference()
            ChannelType.FEED -> FireBaseManager.returnFeedTweetDataBaseReference()
            ChannelType.FORUM -> FireBaseManager.returnForumMessageDataBaseReference()
        }
    }

    /**
     * Root for comments; GROUP has no comment tree, so group comments get null here.
     */
    private fun referenceForTypeComment(type: ChannelType) : DatabaseReference? {
        return when(type) {
            ChannelType.GROUP -> null
            ChannelType.FEED -> FireBaseManager.returnFeedTweetCommentDataBaseReference()
            ChannelType.FORUM -> FireBaseManager.returnForumCommentDataBaseReference()
        }
    }

    /**
     * Builds the node for one message: root/channelId/messageId for a top-level message, or
     * commentRoot/channelId/parentId/messageId when tweet_id names a parent. Returns null for a
     * blank stream or message id, or for a comment in a GROUP channel. Example: FEED comment m2
     * under post p1 in channel f1 resolves to the feed comment root, then f1/p1/m2.
     */
    fun referenceFor(msg: Message): DatabaseReference? {
        val channelId = msg.streamId
        val commentParentId = msg.tweet_id
        val commentParentType = ChannelType.fromCommonType(msg.groupType)

        if (channelId.isNullOrBlank() || msg.id.isNullOrBlank()) {
            return null
        }

        val dbRef: DatabaseReference? = if (commentParentId.isNullOrBlank()) {
            referenceForType(commentParentType)
                .child(channelId)
                .child(msg.id)
        } else {
            referenceForTypeComment(commentParentType)
                ?.child(channelId)
                ?.child(commentParentId)
                ?.child(msg.id)
        }

        return dbRef
    }

    /**
     * Message ids with a send subscription in flight, mapped to that subscription's Disposable.
     * Access goes through the synchronized methods below; only the presence of an entry is read.
     */
    private val processingMessages = HashMap<String, Disposable>()
    /**
     * Collects subscriptions handed in through addDisposable; releaseAllMonitors clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    // Registers the message as processing while subscribed, and clears it when the stream ends
    private fun trackMessageCompletable(id: String) = CompletableTransformer { upstream ->
        upstream
            .doOnSubscribe { trackMessageSet(id, it) }
            .doFinally { trackMessageClear(id) }
    }

    /**
     * Single counterpart of trackMessageCompletable, used by merge sends. doFinally runs on
     * success, error and dispose alike, so a cancelled send also stops counting as processing.
     */
    private fun <T:Any> trackMessageSingle(id: String) = SingleTransformer<T, T> { upstream ->
        upstream
            .doOnSubscribe { trackMessageSet(id, it) }
            .doFinally { trackMessageClear(id) }
    }

    /**
     * A second send for the same id overwrites the first entry, and whichever of the two finishes
     * first removes the id for both.
     */
    @Synchronized
    internal fun trackMessageSet(id: String, disp: Disposable) {
        processingMessages[id]=disp
    }

    @Synchronized
    internal fun trackMessageClear(id: String) {
        processingMessages.remove(id)
    }

    /**
     * True while some tracked send for this id has been subscribed and has not yet finished.
     */
    @Synchronized
    fun isMessageProcessing(id: String) = processingMessages[id] != null

    /**
     * Order matters: the remote node is cleared first with a null transactionSet, and only after
     * it succeeds are the local row and the media library entry removed; a remote failure leaves
     * local data in place.
     */
    fun deleteMessage(msg: Message) : Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))

        return RxFbUtils
            .transactionSet(dbRef, null, false)
            .andThen(removeLocalMessageRx(msg))
            .andThen(SHMediaLibraryManager.removeMessage(msg))
    }

    /**
     * The title goes through MessageUtils.encode with the message, and null becomes an empty
     * string; edited gets the server timestamp.
     */
    fun updateTitle(msg: Message, title: String?) : Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))

        val params = hashMapOf<String,Any?>(
            "title" to MessageUtils.encode(msg, title ?: ""),
            "edited" to ServerValue.TIMESTAMP
        )

        return RxFbUtils.updateChildValues(dbRef, params)
            .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
    }

    /**
     * Rewrites text, tags and edit stamp in one updateChildValues call. Each hashtag found in the
     * caption becomes a key with the value "+", and userTags is written as null when wrapUserTags
     * returns null.
     */
    fun updateCaption(msg: Message, caption: String?): Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))

        val content = MessageUtils.encode(msg, caption ?: "")
        val hashtags = MessageUtils.encodeHashTags(msg, TaggingAux.getHashTags(caption).associate { it to "+" })
        val userTags = MessageUtils.wrapUserTags(msg.userTags)?.let { MessageUtils.encodeUserTags(msg, it) }

        // Text messages keep their body in content and every other type keeps it in caption, so
        // the same edit lands in a different field depending on numType.
        val params = when (msg.numType) {
            PacketBase.TYPE_TEXT -> hashMapOf(
                "userTags" to userTags,
                "hashTags"  to hashtags,
                "content" to content,
                "edited" to ServerValue.TIMESTAMP
            )
            else -> hashMapOf(
                "userTags" to userTags,
                "hashTags" to hashtags,
                "caption" to content,
                "edited" to ServerValue.TIMESTAMP
            )
        }

        return RxFbUtils.updateChildValues(dbRef, params)
            .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
    }

    /**
     * The reference is checked before the type, so a message without a reference fails with the
     * reference error even if it is not a podcast. Writing null for the thumbnail and size fields
     * removes them in the database, and content becomes an empty string.
     */
    fun removePodcastPhoto(msg: Message): Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))
        if (msg.numType != PacketBase.TYPE_PODCAST) return Completable.error(Error("Not a podcast"))

        val params = hashMapOf(
            "content" to "",
            "thumbNailUrl" to null,
            "thumb64" to null,
            "mediaAttachmentWidth" to null,
            "mediaAttachmentHeight" to null,
            "edited" to ServerValue.TIMESTAMP
        )

        return RxFbUtils.updateChildValues(dbRef, params)
            .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
    }

    /**
     * Replaces the media of an existing message: uploads the new data under the stream id, then
     * writes the new content, thumbnail and thumb64 URLs with an edit stamp. The upload is
     * registered with RxTaskService under the message id, with a progress control built from the
     * media data.
     */
    fun updateMediaData(msg: Message, mediaData: MediaUtils.MediaData) : Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))

        val isPodcastUpdate = msg.numType == PacketBase.TYPE_PODCAST

        val upload = RxTaskUpload(false)
        val progress = ProgressCompositeControl(MediaUtils.progressForMediaData(mediaData))

        upload.setProgressControl(progress)

        // Podcasts report as "podcast" and other messages report the media's extended type; n 0
        // with count 1 describes a single item.
        val update : RxTaskUpload.CustomUpdate = if (isPodcastUpdate) {
            RxTaskUpload.CustomUpdate("podcast", 0, 1)
        } else {
            RxTaskUpload.CustomUpdate(mediaData.extendedType, 0, 1)
        }

        // Only some media kinds may replace a given message type. Example: "photo" on a TYPE_AUDIO
        // message gives false, and the call fails with "Bad media data" before any upload;
        // "audioPhoto" fits only podcasts and audio-photo messages.
        val valid = when(mediaData.extendedType) {
            "audio" -> msg.numType == PacketBase.TYPE_AUDIO

            "photo" -> msg.numType == PacketBase.TYPE_PODCAST
                    || msg.numType == PacketBase.TYPE_AUDIO_PHOTO
                    || msg.numType == PacketBase.TYPE_PHOTO

            "video" -> msg.numType == PacketBase.TYPE_VIDEO

            "audioPhoto" -> msg.numType == PacketBase.TYPE_PODCAST
                    || msg.numType == PacketBase.TYPE_AUDIO_PHOTO

            else -> false
        }

        if (!valid)
            return Completable.error(Error("Bad media data"))

        return Completable
            .defer {
                // Set inside defer, so the notification status changes when the Completable is
                // subscribed, not when it is built.
                upload.notificationStatus = update

                // Storage paths use the stream id, not the message id; the upload result supplies
                // the three URL fields written below.
                uploadMessageData(mediaData, msg.streamId, progress)
                    .flatMapCompletable { result ->
                        val params = hashMapOf<String, Any?>(
                            "content" to result.content,
                            "thumbNailUrl" to result.thumbnail,
                            "thumb64" to result.thumb64,
                            "edited" to ServerValue.TIMESTAMP
                        )

                        RxFbUtils.updateChildValues(dbRef, params)
                    }
                    .compose(RxTaskService.stickCompletable(msg.id, upload))
                    .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
            }
    }

    fun updateForumLink(msg: Message, linkedForumId: String?): Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))

        val params = hashMapOf("linkedForumId" to linkedForumId)

        return RxFbUtils.updateChildValues(dbRef, params)
            .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
    }

    /**
     * Writes the message to its remote node, then sets upload state 0 and upserts it locally with
     * a CREATED event. For a comment, the parent's comment count is raised right away and lowered
     * again if the send fails.
     */
    fun sendMessage(msg: Message) : Completable {
        val dbRef = referenceFor(msg) ?: return Completable.error(Error("Cant get a reference"))
        // One stamp serves both the count bump and its rollback, so MessageMonitor does not drop
        // the rollback as older.
        val ts = SystemClock.elapsedRealtimeNanos()

        val commentParentId = msg.tweet_id ?: ""
        var isComment = false

        // Merge parts skip the count change. The bump and the reference lookup above run when
        // sendMessage is called, before anyone subscribes; isComment is true only if an open
        // monitor held the parent message.
        if (msg.mergeId.isNullOrBlank()) {
            isComment = mutateLocalMessageById(commentParentId, ts) { msg -> msg.commentsCount++ }
        }

        // The local upsert sits inside Completable.defer, so the upload state and the row are
        // written only after the remote write completes.
        @Suppress("RxLeakedSubscription")
        return Single.just(msg)
            .observeOn(BackgroundExecutor.getScheduler())
            .flatMapCompletable(sendMessageMapper(msg, dbRef))
            .observeOn(BackgroundExecutor.getScheduler())
            .subscribeOn(BackgroundExecutor.getScheduler())
            .andThen(Completable.defer(sendMessageSupplier(msg)))
            .doOnError(sendMessageErrorHandler(isComment, commentParentId, ts))
            .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
    }

    /**
     * Upload state 0 is set on the same object the caller passed, right before the upsert.
     */
    private fun sendMessageSupplier(msg: Message) = Callable<CompletableSource> {
        msg.setIsUploading(0)

        insertLocalMessageRx(msg)
    }

    /**
     * Undoes the comment-count bump using the original stamp; nothing happens when no bump was
     * made.
     */
    private fun sendMessageErrorHandler(isComment: Boolean, commentParentId: String?, ts: Long) = Consumer<Throwable> {
        if (isComment && commentParentId != null) {
            mutateLocalMessageById(commentParentId, ts) { msg ->
                msg.commentsCount--
            }
        }
    }

    private fun sendMessageMapper(msg: Message, dbRef: DatabaseReference) = SendMessageWriteFunction(msg, dbRef)

    /**
     * Sends a text message one of two ways. With URLs in the text, the message becomes
     * "linkPreview", is stored locally with upload state 2, has its links processed and is then
     * sent, and a failure removes the local row. Without URLs it becomes "text", is stored with
     * upload state 2 and sent, and a failure leaves the row stored.
     */
    fun sendTextMessage(msg: Message) : Completable {

        CrashHelper.log("Send text message ${msg.id} to channel ${msg.groupType}/${msg.streamId}")

        val content = msg.content ?: ""
        // URLs are searched in lower case but cut from the original text. Each character is
        // lower-cased on its own, so every index stays the same.
        val matcher = Patterns.WEB_URL.matcher(content.map { it.lowercaseChar() }.joinToString(""))

        val urls = mutableListOf<String>()

        // A match whose previous character is '@' is skipped, so text directly after '@' is not
        // collected as a link; a match starting at index 0 has no previous character and is always
        // kept.
        while (matcher.find()) {
            val tmp = content.substring(matcher.start(), matcher.end())

            if (matcher.start() > 0 && content.substring(matcher.start() - 1, matcher.start()) == "@") {
                continue
            }

            urls.add(tmp)
        }

        // The timestamp comes from SHClockManager's offset-adjusted clock, converted to UTC by
        // DateTimeHelper.
        msg.timestamp = DateTimeHelper.getTimeInUTC(SHClockManager.getInstance().getCurrentDateWithOffset())

        var completable: Completable

        if (urls.count() > 0) {
            val rxTask = RxLinkTask()

            msg.type = "linkPreview"
            msg.setIsUploading(2)

            // processLinks and sendMessage are built here but run only after the local insert
            // completes; RxLinkTask covers the whole chain in RxTaskService.
            completable = insertLocalMessageRx(msg)
                .andThen(MessageUtils.processLinks(msg, urls))
                .andThen(sendMessage(msg))
                .doOnError(sendTextMessageErrorHandler(msg))
                .compose(RxTaskService.stickCompletable(msg.id, rxTask))
                .compose(trackMessageCompletable(msg.id))
                .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))

        } else {
            msg.type = "text"
            msg.setIsUploading(2)
            completable = insertLocalMessageRx(msg)
                .andThen(sendMessage(msg))
                .compose(trackMessageCompletable(msg.id))
                .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))

        }

        return completable
    }

    private fun sendTextMessageErrorHandler(msg: Message) = Consumer<Throwable> {
        removeLocalMessage(msg)
    }

    /**
     * Only "audio", "photo" and "video" have a storage folder; any other type gives null, which
     * uploadMessageData turns into an error.
     */
    private fun storageRefFromType(mediaType: String, id: String) = when(mediaType) {
        "audio" -> FireBaseManager.returnFireBaseStorageAudio(id)
        "photo" -> FireBaseManager.returnFireBaseStoragePics(id)
        "video" -> FireBaseManager.returnFireBaseStorageVideos(id)
        else -> null
    }

    /**
     * Builds an unsent message for a stream: a new random UUID id, author name and image from the
     * user's data for this channel, platform "android", and optional parent and reply ids. Nothing
     * is stored or sent here.
     */
    fun prepareMessage(chat: StreamBase, comment: String? = null, user: User, reply: String? = null): Message {
        val msg = Message()

        var type = ChannelUtils.channelType(chat) ?: ChannelType.GROUP
        // throughType and userChannelType take the same value; userGroupType is recorded only when
        // the user's channel type differs from the stream's, and stays null otherwise.
        val throughType = ChannelUtils.channelUserType(chat) ?: type

        val userChannelType = ChannelUtils.channelUserType(chat) ?: type
        // In a forum linked to the user's own feed, the author is shown with the user's feed
        // identity. Example: forum feedId "f9" and user feedId "f9" picks FEED data; any other
        // case uses the user channel type.
        val userByChannel = if (chat is Forum && !chat.feedId.isNullOrEmpty() && chat.feedId == user.feedId)
                UserUtils.getUserChannelData(user, ChannelType.FEED)
            else
                UserUtils.getUserChannelData(user, userChannelType)

        msg.id = UUID.randomUUID().toString()
        msg.groupType = ChannelType.toCommonType(type)

        msg.userGroupType = if (throughType != type) {
            ChannelType.toCommonType(throughType)
        } else {
            null
        }

        msg.streamId = chat.id
        msg.fromID = user.uid
        msg.displayName = userByChannel.name
        msg.displayThumb = userByChannel.image
        msg.platform = "android"

        msg.reply_id = reply
        msg.tweet_id = comment

        // feedID is set whenever both the forum and the user have a feed, whether or not the two
        // match.
        if (chat is Forum && !chat.feedId.isNullOrBlank() && !user.feedId.isNullOrBlank()) {
            msg.feedID = user.feedId
        }

        return msg
    }

    /**
     * Copies the user's per-channel name, optimized thumbnail URL and feed id onto the message, or
     * onto its reply when applyToReply is set. The channel used is userGroupType when present,
     * else type; a missing reply makes the assignments no-ops through the safe calls.
     */
    private fun mergeUserToMessage(type: ChannelType, user: User, message: Message, applyToReply: Boolean) {
        val messageType = if (message.userGroupType != null) {
            ChannelType.fromCommonType(message.userGroupType!!) ?: type
        } else {
            type
        }

        val userByChannel = UserUtils.getUserChannelData(user, messageType)

        val thumb = StringUtils.optimizeUrl(userByChannel.image)

        val targetMessage = if (applyToReply) message.replyMessage else message

        targetMessage?.displayName = userByChannel.name
        targetMessage?.displayThumb = thumb
        targetMessage?.feedID = user.feedId
    }

    /**
     * Two exclusive cases: a message forwarded from a feed takes the feed's name and image as its
     * forward source and is marked not verified; a top-level feed post, one without tweet_id,
     * takes them as its author and copies the feed's verified flag. With forwardFrom false only
     * the second case is checked.
     */
    private fun mergeFeedToMessage(forwardFrom: Boolean, feed: Feed, message: Message) {
        val thumb = feed.linkOptimized.groupImage

        if (forwardFrom && message.forwardFromType == "feed") {
            message.forwardFromName = feed.name
            message.forwardFromThumb = thumb
            message.setVerified(false)
        } else if (message.groupType == "feed" && message.tweet_id.isNullOrEmpty()) {
            message.displayName = feed.name
            message.displayThumb = thumb
            message.setVerified(feed.isVerified)
        }
    }

    /**
     * A Uri that MediaUtils cannot read fails with a bare Error.
     */
    fun sendMediaMessage(msg: Message, uri: Uri): Completable {
        val mediaData = MediaUtils.mediaData(uri) ?: return Completable.error(Error())
        return sendMediaMessage(msg, mediaData)
    }

    /**
     * An empty list completes with nothing sent, one item is sent as a single media message, and
     * two or more become a merge whose list of sent parts is discarded by ignoreElement.
     */
    fun sendMultiMediaMessage(msg: Message, mediaData: List<MediaUtils.MediaData>): Completable {
        if (mediaData.isEmpty())
            return Completable.complete()

        return if (mediaData.size == 1) {
            sendMediaMessage(msg, mediaData.first())
        } else {
            sendMergeMessage(msg, mediaData).ignoreElement()
        }
    }

    /**
     * Sends one media message. copyMediaIfNeed prepares the media first; then the deferred step,
     * mediaInfo and the upload-and-send step run in order. Podcasts are flagged needToSync. The
     * chain subscribes on the background scheduler, shares an RxTaskUpload registered under the
     * message id, and counts as processing until it ends.
     */
    fun sendMediaMessage(msg: Message, mediaData: MediaUtils.MediaData): Completable {
        CrashHelper.log("Send media message ${msg.id} to channel ${msg.groupType}/${msg.streamId}")

        // The clock is read when the Completable is built, so every step uses the same send time
        // even when subscription happens later.
        val now = SHClockManager.getInstance().getCurrentDateWithOffset()
        val safeMedia = MediaUtils.copyMediaIfNeed(mediaData)
        val needToSync = msg.numType == PacketBase.TYPE_PODCAST

        val upload = RxTaskUpload(false)
        val progress = ProgressCompositeControl(MediaUtils.progressForMediaData(safeMedia))

        upload.setProgressControl(progress)

        return Completable
            .defer(SendMediaMessageCallable(msg, needToSync, safeMedia, now))
            .andThen(MediaUtils.mediaInfo(safeMedia))
            .flatMapCompletable(SendMediaMessageFunction(msg, needToSync, upload, progress))
            .compose(RxTaskService.stickCompletable(msg.id, upload))
            .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
            .compose(trackMessageCompletable(msg.id))
            .subscribeOn(BackgroundExecutor.getScheduler())
    }

    fun sendMergeMessageUri(merge: Message, uris: List<Uri>): Single<List<Message>> {
        val mediaData = uris.mapNotNull { MediaUtils.mediaData(it) }

        return sendMergeMessage(merge, mediaData)
    }

    /**
     * Each media item gets its own copy of the merge message with a fresh id and a mergeId
     * pointing at the merge, so parts are stored and sent as separate messages grouped by mergeId.
     * Example: merge m with three images yields three parts with new ids, all with mergeId m.
     */
    fun sendMergeMessage(merge: Message, uris: List<MediaUtils.MediaData>): Single<List<Message>> {
        val messageData = uris.map {
            val m = merge.copy()
            m.id = UUID.randomUUID().toString()
            m.mergeId = merge.id
            m.groupType = merge.groupType

            m to MediaUtils.copyMediaIfNeed(it)
        }

        return sendMergeMessageExt(merge, messageData)
    }

    /**
     * Sends a merge and all its parts. Parts pass through local insert, media info, size, upload
     * and send strictly in index order, one at a time, because every stage uses concatMapSingle.
     * The whole Single is deferred, registered with RxTaskService and tracked under the merge id.
     */
    internal fun sendMergeMessageExt(merge: Message, uris: List<Pair<Message, MediaUtils.MediaData>>): Single<List<Message>> {
        CrashHelper.log("Send merge message ${merge.id} to channel ${merge.groupType}/${merge.streamId}")

        val now = SHClockManager.getInstance().getCurrentDateWithOffset()

        val contentCount = uris.size

        val upload = RxTaskUpload(true)
        // One progress control per part, keyed by index text: three parts give keys "0", "1" and
        // "2", combined into one control for the notification.
        val progressData = uris
            .mapIndexed { index, messageData -> index.toString() to ProgressCompositeControl(MediaUtils.progressForMediaData(messageData.second)) }
            .toMap()
        val progress = ProgressCompositeControl(progressData)

        upload.setProgressControl(progress)


        // range emits 0 to size-1; an empty list emits nothing, so no part is uploaded.
        val uploadTasks = Observable.range(0, uris.size)
            .map(SendMergeIndexMapper(uris))
            .concatMapSingle(SendMergeLocalInsertFunction(now))
            .concatMapSingle(SendMergeMediaInfoFunction)
            .concatMapSingle(SendMergeMediaSizeFunction(merge))
            .concatMapSingle(SendMergeUploadFunction(contentCount, upload, progress, merge))
            .concatMapSingle(SendMergeSendFunction)

        @Suppress("RxLeakedSubscription")
        return Single.defer(SendMergeMessageCallable(merge, now, contentCount, uploadTasks))
            .doOnError(SendMergeErrorHandler(merge))
            .compose(RxTaskService.stickSingle(merge.id, upload))
            .compose(SHSubscriptionManager.trackSingleForChannel(merge.streamId))
            .compose(trackMessageSingle(merge.id))
            .subscribeOn(BackgroundExecutor.getScheduler())
    }

    private fun sendMergeMessageExtErrorHandler(merge: Message) = Consumer<Throwable> {
        removeLocalMessage(merge)
    }

    /**
     * Uploads one media item to the storage folder for its type and id and returns the URLs. A
     * type without a storage folder, or a missing thumbnail reference, fails at once with a bare
     * Error.
     */
    internal fun uploadMessageData(data: MediaUtils.MediaData, id: String, cProgress: ProgressCompositeControl?): Single<UploadResult> {
        val feedRef = storageRefFromType(data.type, id) ?: return Single.error(Error())
        val thumbRef = FireBaseManager.returnFireBaseStorageThumbnail(id) ?: return Single.error(Error())

        val tPid = "PROGRESS_THUMBNAIL_UPLOAD"
        val cUid = "PROGRESS_CONTENT_UPLOAD"
        val cCid = "PROGRESS_CONTENT_CONVERT"
        val aUid = "PROGRESS_ADDITIONAL_CONTENT_UPLOAD"

        // With no composite passed in, all four sub-controls are null and the uploads run without
        // progress reporting.
        val tProgress = cProgress?.getControl(tPid)
        val cUProgress = cProgress?.getControl(cUid)
        val cCProgress = cProgress?.getControl(cCid)
        val aUProgress = cProgress?.getControl(aUid)


        // Videos: a JPEG thumbnail at quality 30, resized with Resize.Type.MAX to 640, is uploaded
        // next to the converted video; zip waits for both and writes the video URL into the
        // thumbnail's result.
        return when (data.type) {
            "video" -> {
                val uploadThumbnail = MediaUtils
                    .encodeImageFor(data, Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, THUMBNAIL_SIZE), true)
                    .flatMap { image ->
                        RxFbUpload.upload(thumbRef, image.compressed, image.extension, tProgress).map { url -> UploadResult(null, url, image.thumb64, image.info) }
                    }

                val uploadContent = MediaUtils
                    .convertMedia(data, true, cCProgress)
                    .flatMap { converted -> RxFbUpload.upload(feedRef, converted, cUProgress) }

                Single.zip(uploadContent, uploadThumbnail, BiFunction<String, UploadResult, UploadResult> { t1, t2 -> t2.setContent(t1) })
            }

            "photo" -> {
                // Animated images are uploaded as the original file, with no re-encoding and no
                // thumbnail; only an attached audio item is converted and uploaded beside it.
                if (data.isAnimated()) {
                    val uploadContent = RxFbUpload.upload(feedRef, data.uri, cUProgress)
                        .observeOn(BackgroundExecutor.getScheduler())
                        .flatMap { url -> Single.just(url) }
                        .map { url -> UploadResult(url) }

                    val additional = data.additional

                    if (additional != null && additional.type == "audio") {
                        val additionalRef = storageRefFromType(additional.type, id) ?: return Single.error(Error())

                        val additionalUpload = MediaUtils
                            .convertMedia(additional, false, cCProgress)
                            .flatMap { converted -> RxFbUpload.upload(additionalRef, converted, aUProgress) }

                        Single.zip(uploadContent, additionalUpload, BiFunction<UploadResult, String, UploadResult> { t1, t2 -> t1.setAdditionalContent(t2) })
                    } else {
                        uploadContent
                    }

                } else {

                    // Still images upload a thumbnail at quality 30 and size 640 plus a content
                    // copy at quality 95 and size 1280. If encoding or uploading the content copy
                    // fails, onErrorResumeNext uploads the original file instead.
                    val uploadThumbnail = MediaUtils
                        .encodeImageFor(data, Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, THUMBNAIL_SIZE), true)
                        .flatMap { image ->
                            RxFbUpload.upload(thumbRef, image.compressed, image.extension, tProgress).map { url -> UploadResult(null, url, image.thumb64, image.info) }
                        }

                    val uploadContent = MediaUtils
                        .encodeImageFor(data, Bitmap.CompressFormat.JPEG, CONTENT_QUALITY, BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, CONTENT_SIZE), false)
                        .flatMap { image -> RxFbUpload.upload(feedRef, image.compressed, image.extension, cUProgress) }
                        .onErrorResumeNext(RxFbUpload.upload(feedRef, data.uri, cUProgress))

                    val additional = data.additional

                    if (additional != null && additional.type == "audio") {
                        val additionalRef = storageRefFromType(additional.type, id) ?: return Single.error(Error())

                        // The attached audio is converted only when shouldConvertAudio returns
                        // true; otherwise the file is uploaded as it is.
                        val additionalUploadInternal = when {
                            additional.shouldConvertAudio() -> {
                                MediaUtils
                                    .convertMedia(additional, false, cCProgress)
                                    .flatMap { converted -> RxFbUpload.upload(additionalRef, converted, aUProgress) }
                            }

                            else -> {
                                RxFbUpload.upload(additionalRef, additional.uri, aUProgress)
                            }
                        }

                        // Three-way zip: the content URL and the audio URL are set on the
                        // thumbnail result, which already carries thumb64 and bitmap info.
                        Single.zip(uploadContent, uploadThumbnail, additionalUploadInternal,
                            Function3<String, UploadResult, String, UploadResult> { t1, t2, t3 -> t2.setContent(t1).setAdditionalContent(t3) })
                    } else {
                        Single.zip(uploadContent, uploadThumbnail, BiFunction<String, UploadResult, UploadResult> { t1, t2 -> t2.setContent(t1) })
                    }
                }
            }

            else -> {
                // Reached only for "audio": every other type lacking a storage folder already
                // returned an error above.
                val uploadContent = when {
                    data.shouldConvertAudio() -> {
                        MediaUtils
                            .convertMedia(data, false, cCProgress)
                            .flatMap { converted -> RxFbUpload.upload(feedRef, converted, cUProgress) }
                    }

                    else -> {
                        RxFbUpload.upload(feedRef, data.uri, cUProgress)
                    }
                }

                uploadContent.map { UploadResult(it) }
            }
        }
    }

    /**
     * Deletes merge parts one after another; concat waits for each delete before starting the
     * next.
     */
    private fun removeFailedMessageMapper() = Function<List<Message>, CompletableSource> { list ->
        Completable.concat(list.map { mergeContentPart -> removeLocalMessageRx(mergeContentPart) })
    }

    /**
     * A failed merge removes its own row, then every part that getMerges lists for its id; other
     * messages remove only their own row.
     */
    fun removeFailedMessage(msg: Message) : Completable {
        return when {
            msg.numType == PacketBase.TYPE_MERGE -> {
                removeLocalMessageRx(msg)
                    .andThen(MessageDataAccess.getMessageDao().getMerges(msg.id).flatMapCompletable(removeFailedMessageMapper()))
            }

            else -> {
                removeLocalMessageRx(msg)
            }
        }
    }

    /**
     * Retries a merge as a copy with serverTs cleared: the copy is stored again, its parts are
     * read and passed through RetryMergePrepareFunction, then resent. Failures go to
     * RetryMergeMessageErrorHandler with the copy.
     */
    private fun retryMergeMessage(msg: Message) : Completable {
        val mergeMessage = msg.copy().apply {
            serverTs = null
        }

        return insertLocalMessageRx(mergeMessage)
            .andThen(MessageDataAccess.getMessageDao().getMerges(mergeMessage.id).map(RetryMergePrepareFunction))
            .flatMapCompletable(RetryMergeMessageFunction(mergeMessage))
            .doOnError(RetryMergeMessageErrorHandler(mergeMessage))
    }

    /**
     * Retries a media message. On failure the copy with cleared serverTs gets upload state 5, is
     * upserted and is announced as UPDATED with the local hint.
     */
    private fun retryMediaMessage(msg: Message) : Completable {
        val mergeMessage = msg.copy().apply {
            serverTs = null
        }

        return insertLocalMessageRx(msg)
            .toSingleDefault(msg)
            .flatMapCompletable(RetryMediaMessageFunction(mergeMessage))
            .doOnError { err ->
                val dao = MessageDataAccess.getMessageDao()

                CrashHelper.log("Error during retry: $err")

                mergeMessage.setIsUploading(5)

                dao.upsert(mergeMessage)

                pushLocalEvent(Monitor.Event<Message>(Monitor.EventType.UPDATED, mergeMessage).apply { hint = MESSAGE_LOCAL_HINT })
            }
    }

    /**
     * Retries a plain message by sending a copy with a new id as text and then setting the old
     * remote node at parent/oldId to null; the old local row is removed first. If no reference can
     * be built, the call fails before touching anything.
     */
    private fun retrySimpleMessage(msg: Message) : Completable {
        val msgParentRef = referenceFor(msg)?.parent ?: return Completable.error(Error())
        val mergeMessage = msg.copy().apply { id = UUID.randomUUID().toString() }

        val retryAction = RxFbUtils.transactionSet(msgParentRef.child(msg.id), null, false)

        return removeLocalMessageRx(msg, false)
            .andThen(sendTextMessage(mergeMessage))
            .andThen(retryAction)
            .doOnError { err ->
                CrashHelper.log("Error during retry: $err")
                // On failure the new copy is stored with upload state 5 and announced, so the
                // retried message remains in local data.
                mergeMessage.setIsUploading(5)
                val dao = MessageDataAccess.getMessageDao()
                dao.upsert(mergeMessage)
                pushLocalEvent(Monitor.Event<Message>(Monitor.EventType.UPDATED, mergeMessage).apply { hint = MESSAGE_LOCAL_HINT })
            }
    }

    /**
     * Chooses the retry path by numType: merges, the five media types, and everything else as
     * plain text. Every path subscribes and observes on the background scheduler.
     */
    fun retryFailedMessage(msg: Message) : Completable {
        CrashHelper.log("Retry message ${msg.id} to channel ${msg.groupType}/${msg.streamId}")

        return when (msg.numType) {
            PacketBase.TYPE_MERGE -> {
                retryMergeMessage(msg)
            }

            PacketBase.TYPE_AUDIO_PHOTO, PacketBase.TYPE_AUDIO, PacketBase.TYPE_VIDEO, PacketBase.TYPE_PHOTO, PacketBase.TYPE_PODCAST -> {
                retryMediaMessage(msg)
            }

            else -> {
                retrySimpleMessage(msg)
            }

        }.subscribeOn(BackgroundExecutor.getScheduler())
         .observeOn(BackgroundExecutor.getScheduler())

    }

    fun storeMessageData(msg: Message): Completable {
        return SHMediaLibraryManager.storeMessage(msg)
    }

    fun clearMessageData(msg: Message): Completable {
        return SHMediaLibraryManager.removeMessage(msg)
    }

    /**
     * Live, paged list of a channel's messages, or of one message's comments when messageId is
     * set. Pages come from FirebasePagingCoordinator ordered by "ts" and from the DAO; remote
     * snapshots are upserted into the DAO, local bus events are merged in, and dependency managers
     * add author, feed and forum data to each record. An ascending index gives the newest message
     * and a reference time that decides when older pages are loaded.
     */
    class MessagesMonitor(
        key: String,

        val type: ChannelType,
        private val channelId: String,
        private val messageId: String?
    ) : FPCMonitor<String, Message>(key) {

        companion object {
            /**
             * Starting distance from the oldest end of the index used to pick the reference
             * message; it is halved until it fits the index size.
             */
            const val REFERENCE_OFFSET = 0x10

            /**
             * The first bind loads 10 messages for feeds and 30 otherwise; checkPagingImm asks for
             * older pages 100 at a time using DEFAULT_CHAT_INCREASE_LIMIT.
             */
            const val DEFAULT_FEED_INCREASE_LIMIT = 100
            const val DEFAULT_CHAT_INCREASE_LIMIT = 100

            const val DEFAULT_FEED_LIMIT = 10
            const val DEFAULT_CHAT_LIMIT = 30
        }

        /**
         * Records ordered by MessageComparator ascending, so the last entry is the newest and low
         * indices hold the oldest.
         */
        private val timestamps = MonitorIndex<String, Message>(CollectionMonitor.wrapComparator(MessageComparator(MessageComparator.Type.ASC)))
        /**
         * Starts with a REMOVED event holding null, so a new subscriber receives a value at once;
         * updateReference emits only when the newest key changes.
         */
        private val lastMessageSubject = BehaviorSubject.createDefault(Monitor.Event<CollectionMonitor.Record<String, Message>>(Monitor.EventType.REMOVED, null)).toSerialized()

        /**
         * Key last announced on lastMessageSubject; cleared when that record is added or removed,
         * so the next updateReference announces it again.
         */
        private var lastMessageId: String? = null

        /**
         * referenceTimestamp is the server time of a message near the oldest end of the index, and
         * paging is considered only once it is set. lastSuccessPaging is the target of the last
         * completed page, currentPaging the target in flight, and pendingPaging a target waiting
         * until paging is possible.
         */
        private var referenceTimestamp: Date? = null
        private var lastSuccessPaging: Date? = null
        private var currentPaging: Date? = null
        private var pendingPaging: Date? = null

        /**
         * Per-author color slots: indices loaded from stored rows are kept, and new authors get
         * one above the highest index seen.
         */
        private val colorIndex = hashMapOf<String, Int>()
        private var maxColorIndex = -1

        init {

            // Dependency sets by monitor kind: top-level feed lists resolve the posting feed and
            // linked forums; group chats also resolve the author of each reply; other lists, such
            // as feed comments and forums, resolve the author, forwarded feeds and linked forums.
            val dependForDefault = MonitorDependGroup(
                ProfileDepMan(type, false),
                FeedDepMan(true),
                ForumDepMan()
            )

            val depends = when {
                type == ChannelType.FEED && messageId.isNullOrEmpty()
                -> MonitorDependGroup(FeedDepMan(false), ForumDepMan())

                type == ChannelType.GROUP
                -> MonitorDependGroup(
                    ProfileDepMan(type, false),
                    ProfileDepMan(type, true),
                    FeedDepMan(true),
                    ForumDepMan()
                )

                else
                -> dependForDefault
            }

            dependManager = (depends)
        }

        override fun resumeStateEvent(): Monitor.StateEvent {
            return Monitor.StateEvent.WAITING
        }

        /**
         * Each remote delivery gives a queued paging target another try.
         */
        override fun onRemotes() {
            checkPendingPaging()
        }

        /**
         * Ends the page in flight: an error drops its target so it can be requested again, and
         * success records it as lastSuccessPaging. Any pending target is tried afterwards.
         */
        override fun onPaging(error: Throwable?) {
            val p = currentPaging

            if (error != null) {
                currentPaging = null
            } else if (currentPaging != null) {
                lastSuccessPaging = p
                currentPaging = null
            }

            checkPendingPaging()
        }

        fun checkPaging(targetDate: Date) {
            checkPagingInternal(targetDate)
        }

        /**
         * Decides whether targetDate needs older messages. The lower bound is the remote lower
         * bound when it is numeric, else the reference time, and a lastSuccessPaging older than
         * that bound is cleared. Example: reference 10:00, remote bound 09:00: a target of 11:00
         * returns early, while 09:30 goes on to checkPagingImm.
         */
        @Synchronized
        private fun checkPagingInternal(targetDate: Date) {
            if (referenceTimestamp == null) {
                return
            }

            val ref = referenceTimestamp as Date

            val remoteBound = remoteLowerBound

            val tmpDate = if (remoteBound != null && remoteBound is Number) {
                val date = Date(remoteBound.toLong())

                if (lastSuccessPaging != null && lastSuccessPaging!! < date) {
                    lastSuccessPaging = null
                }

                date
            } else {
                ref
            }


            if (targetDate > ref && targetDate > tmpDate) {
                return
            }

            checkPagingImm(targetDate)
        }

        @Synchronized
        private fun checkPendingPaging() {
            if (pendingPaging != null) {
                val td = pendingPaging
                pendingPaging = null
                checkPagingImm(td!!)
            }
        }

        /**
         * Starts a page of 100 when none is running. If paging is busy or paging() returns false,
         * the target goes to pendingPaging, replacing any earlier one. After a completed page only
         * targets older than that page's target start another.
         */
        @Synchronized
        private fun checkPagingImm(targetDate: Date) {
            if (isPaging()) {
                pendingPaging = targetDate
                return
            }

            if (lastSuccessPaging != null) {
                if (targetDate < (lastSuccessPaging as Date)) {
                    if (paging(DEFAULT_CHAT_INCREASE_LIMIT)) {
                        currentPaging = targetDate
                    } else {
                        pendingPaging = targetDate
                    }
                }
            } else {
                if (paging(DEFAULT_CHAT_INCREASE_LIMIT)) {
                    currentPaging = targetDate
                } else {
                    pendingPaging = targetDate
                }
            }
        }

        /**
         * Reference time access shares the monitor lock with the paging methods.
         */
        @Synchronized
        private fun setReferenceTime(timestamp: Date?) {
            referenceTimestamp = timestamp
        }

        @Synchronized
        private fun getReferenceTime(): Date? {
            return referenceTimestamp
        }

        val lastMessageEventSource get() = lastMessageSubject

        /**
         * hashFor gives hash0, set from the snapshot hash in mapSnapshots; boundFor gives
         * serverTs.
         */
        override fun hashFor(entry: Message): String? = entry.hash0
        override fun boundFor(entry: Message): Any? = entry.serverTs

        /**
         * Replacements skip updateReference here; onStoreReplace calls it once after super.
         */
        override fun onStoreAdded(value: CollectionMonitor.Record<String, Message>, trace: Monitor.Trace?, isReplace: Boolean) {
            timestamps.store(value)

            if (lastMessageId == value.key) {
                lastMessageId = null
            }

            if (!isReplace) {
                updateReference(trace)
            }
        }

        override fun onStoreRemoved(value: CollectionMonitor.Record<String, Message>, trace: Monitor.Trace?, isReplace: Boolean) {
            timestamps.remove(value)

            if (lastMessageId == value.key) {
                lastMessageId = null
            }

            if (!isReplace) {
                updateReference(trace)
            }
        }

        override fun onStoreReplace(
            prev: CollectionMonitor.Record<String, Message>,
            record: CollectionMonitor.Record<String, Message>,
            trace: Monitor.Trace?
        ) {
            super.onStoreReplace(prev, record, trace)
            updateReference(trace)
        }

        /**
         * Announces the newest message, or its merge parent when the parent is stored, on
         * lastMessageSubject, then recomputes the reference time. An empty index clears the
         * reference time, which makes checkPagingInternal return early.
         */
        private fun updateReference(trace: Monitor.Trace?) {
            val last = timestamps.index.lastOrNull()


            if (last?.value == null) {
                if (lastMessageId != null) {
                    lastMessageId = null
                    lastMessageSubject.onNext(Monitor.Event(Monitor.EventType.REMOVED, null, trace))
                }
            } else {
                // For a merge part the stored parent record is announced instead, so the merge
                // shows as the latest entry.
                val merge = last.value?.mergeId.let {
                    if (!it.isNullOrEmpty()) getStoredById(it) else null
                }

                if (merge != null) {
                    if (lastMessageId != merge.key) {
                        lastMessageId = merge.key
                        lastMessageSubject.onNext(Monitor.Event(Monitor.EventType.UPDATED, merge, trace))
                    }
                } else {
                    if (lastMessageId != last.key) {
                        lastMessageId = last.key
                        lastMessageSubject.onNext(Monitor.Event(Monitor.EventType.UPDATED, last, trace))
                    }
                }
            }

            if (timestamps.index.isEmpty()) {
                setReferenceTime(null)
                return
            }

            // Moves the probe index toward 0 until it is below the size. Example: with 5 records
            // offset goes 16, 8, 4 and stops because 5 > 4; with 1 record it drops to 0.
            var offset = REFERENCE_OFFSET

            while (offset > 0 && timestamps.size <= offset) {
                offset /= 2
            }

            var tMsg: Date? = null

            for (i in 0..offset) {
                timestamps.get(offset).value?.serverTimestampDate?.let {
                    tMsg = it
                }
            }

            // A reference time newer than the last completed page clears that page, so the next
            // target can start paging even if it is newer than the old target.
            val lSp = lastSuccessPaging

            if (tMsg != null && lSp != null && lSp < tMsg!!)
                lastSuccessPaging = null

            setReferenceTime(tMsg)
        }

        /**
         * Keeps the first index seen for an author and raises the maximum; negative indices are
         * ignored. Example: loading indices 0 and 3 leaves maxColorIndex at 3.
         */
        @Synchronized
        internal fun updateColorIndex(uid: String, ix: Int) {
            if (ix < 0) return

            if (colorIndex[uid] == null) {
                colorIndex[uid] = ix
            }

            if (ix > maxColorIndex) {
                maxColorIndex = ix
            }
        }

        /**
         * Returns the author's known slot or takes the next one. Example: with maxColorIndex 3 a
         * new author gets 4; on a fresh monitor the first author gets 0, because the maximum
         * starts at -1.
         */
        @Synchronized
        internal fun assignColorIndex(uid: String): Int {
            return colorIndex[uid] ?: (++maxColorIndex).also {
                colorIndex[uid] = it
            }
        }

        /**
         * Resolves each record's author, or the reply's author when forReply is set. The current
         * user comes from SHUserManager, other users from profile monitors with
         * setParkDelay(10_000).
         */
        private class ProfileDepMan(val type: ChannelType, val forReply: Boolean = false) :
            CollectionDependManagerCoordinator<String, Message, String>() {
            override fun acquireMonitor(key: String)
                = if (SHProfileManager.checkIfSelf(key)) {
                SHUserManager.copyCurrentUserMonitor()
            } else {
                SHProfileManager.watchForUser(key, true).setParkDelay(10_000)
            }

            /**
             * Without doUpdate a new record holding a copied message is built, so the stored
             * record is not changed in place; with doUpdate the given record is edited. A
             * dependency that is not a User, or a record with no value, yields null.
             */
            override fun mergeRecord(
                message: CollectionMonitor.Record<String, Message>,
                dep: Any?,
                doUpdate: Boolean
            ): CollectionMonitor.Record<String, Message>? {
                val user = (dep as? User) ?: return null
                val m = message.value ?: return null

                return message.let {
                    if (doUpdate) it else it.copyWith(m.copy())
                }.also {
                    mergeUserToMessage(type, user, it.value ?: return@also, forReply)
                }
            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Message>): String? {
                return if (!forReply) {
                    record.value?.fromID
                } else {
                    record.value?.replyMessage?.fromID
                }
            }
        }


        /**
         * Resolves the feed behind a message: the source feed of a feed forward when forwardFrom
         * is set, or the stream of a top-level feed post.
         */
        private class FeedDepMan(val forwardFrom: Boolean)
            : CollectionDependManagerCoordinator<String, Message, String>() {

            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10_000)

            override fun mergeRecord(
                message: CollectionMonitor.Record<String, Message>,
                dep: Any?,
                doUpdate: Boolean
            ): CollectionMonitor.Record<String, Message>? {
                val feed = (dep as? Feed) ?: return null
                val m = message.value ?: return null

                return message.let {
                    if (doUpdate) it else it.copyWith(m.copy())
                }.also {
                    mergeFeedToMessage(forwardFrom, feed, it.value ?: return@also)
                }
            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Message>): String? {
                val m = record.value ?: return null

                if (forwardFrom && m.forwardFromType == "feed") {
                    return m.forwardFrom
                }

                return if (m.groupType == "feed" && m.tweet_id.isNullOrEmpty()) {
                    m.streamId
                } else {
                    null
                }
            }
        }

        /**
         * Attaches the linked forum; unlike the other managers, a dependency that is not a Forum
         * still yields a record, with linkedForum set to null.
         */
        private class ForumDepMan()
            : CollectionDependManagerCoordinator<String, Message, String>() {
            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FORUM, true).setParkDelay(10_000)

            override fun mergeRecord(
                message: CollectionMonitor.Record<String, Message>,
                dep: Any?,
                doUpdate: Boolean
            ): CollectionMonitor.Record<String, Message>? {
                val forum = (dep as? Forum)
                val m = message.value ?: return null

                return message.let {
                    if (doUpdate) it else it.copyWith(m.copy())
                }.also {
                    it.value?.linkedForum = forum
                }
            }

            override fun dependForRecord(record: CollectionMonitor.Record<String, Message>)
                = record.value?.linkedForumId
        }

        /**
         * Reads a local page from the DAO: messages from a bound when upperBound is numeric and a
         * limit is given, the latest ones with only a limit, nothing without a limit. Comments are
         * read when messageId is set. Each row gets its reply loaded and its author's color
         * recorded, and the list is returned reversed.
         */
        override fun getLocalExt(upperBound: Any?, limit: Int?): Observable<List<Pair<String, Message>>> {
            val dao = MessageDataAccess.getMessageDao()

            return Observable.fromCallable {
                val result = if (upperBound is Number && limit != null) {
                    if (messageId != null)
                        dao.getCommentsFrom(channelId, messageId, upperBound.toLong(), limit)
                    else
                        dao.getMessagesFrom(channelId, upperBound.toLong(), limit)
                } else if (limit != null) {
                    if (messageId != null)
                        dao.getComments(channelId, messageId, limit)
                    else
                        dao.getMessages(channelId, limit)
                } else {
                    emptyList<Message>()
                }

                result.map {
                    if (!it.reply_id.isNullOrEmpty()) {
                        it.replyMessage = dao.getMessageById(it.reply_id)
                    }

                    it.fromID?.let { userKey ->
                        updateColorIndex(userKey, it.colorIndex)
                    }

                    it.id to it
                }.asReversed()
            }
        }

        /**
         * Deletes from the DAO only entries with upload state below 1, and for a comment list only
         * those under this message, so messages still being sent stay stored. The deleted entries
         * are what gets returned.
         */
        override fun removeLocals(entries: List<Pair<String, Message>>): Observable<List<Pair<String, Message>>> {
            val dao = MessageDataAccess.getMessageDao()

            return Observable
                .fromCallable {

                    val locals = entries.filter {
                        val msg = (it as Pair<*, *>).second as Message
                        if (messageId != null) {
                            msg.getIsUploading() < 1 && msg.tweet_id == messageId
                        } else {
                            msg.getIsUploading() < 1
                        }
                    }

                    dao.deleteAll(locals.map { (it as Pair<*, *>).second as Message })

                    locals
                }.subscribeOn(MonitorExecutor.getScheduler())
        }

        /**
         * Decodes remote snapshots, stamps the channel type and snapshot hash, and upserts them
         * into the DAO on the monitor scheduler; undecodable snapshots are dropped. With no
         * reference, as for a group comment list, nothing is emitted.
         */
        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, Message, Boolean>>> {

            val dbRef = getReference() ?: return Observable.empty()
            val dao = MessageDataAccess.getMessageDao()

            return Observable
                .defer {
                    val res = snapshots.mapNotNull {
                        val snap = it as DataSnapshot

                        val msg = MessageUtils.decode(snap) ?: return@mapNotNull null

                        msg.groupType = ChannelType.toCommonType(type)
                        msg.hash0 = snap.hash
                        dao.upsertMerge(msg)

                        Triple(msg.id, msg, true)
                    }

                    Observable.just(res)
                }.subscribeOn(MonitorExecutor.getScheduler())
        }

        /**
         * In a top-level list a REMOVED record also deletes its stored comments, its media library
         * entry and any playing media. Every event's message is then prepared and flagged with its
         * stored state before the base class handles it.
         */
        override fun push(e: Monitor.Event<out CollectionMonitor.Record<String, Message>>) {
            val dao = MessageDataAccess.getMessageDao()

            if (e.type == Monitor.EventType.REMOVED && messageId == null) {
                val key = (e.value as? CollectionMonitor.Record<*, *>)?.key as? String
                if (key != null) {
                    dao.deleteComments(channelId, key)
                }

                ((e.value as? CollectionMonitor.Record<*, *>)?.value as? Message)?.let {
                    SHMediaLibraryManager.removeMessage(it)
                        .subscribe({}, { err -> Log.w(TAG, "Removing message media failed", err) })
                    SHMediaManager.stopMediaWithId(AldenixMediaService.messageToMediaId(it))
                }
            }

            ((e.value as? CollectionMonitor.Record<*, *>)?.value as? Message)?.let {
                it.prepare()
                it.isStored = SHMediaLibraryManager.isMessageStored(it)
            }

            super.push(e)
        }

        /**
         * Same path scheme as referenceFor: the channel node for top-level lists, channel/message
         * under the comment root for comment lists, null for group comments.
         */
        private fun getReference(): DatabaseReference? {
            return if (messageId == null) {
                referenceForType(type).child(channelId)
            } else {
                referenceForTypeComment(type)?.child(channelId)?.child(messageId)
            }
        }

        /**
         * Forgets paging progress on pause, so after resume paging is judged from the reloaded
         * data only.
         */
        override fun pause() {
            super.pause()

            currentPaging = null
            lastSuccessPaging = null
        }

        /**
         * Each resume rebinds the pager and subscribes to both local buses again.
         */
        override fun resume() {
            super.resume()

            setup()
        }

        override fun release() {
            super.release()

            Log.d("SHManager", "SHMessageManager:MessagesMonitor $key RELEASE")
        }

        private fun setup() {
            val dbRef = getReference() ?: return

            val limit = if (type == ChannelType.FEED) DEFAULT_FEED_LIMIT else DEFAULT_CHAT_LIMIT

            bind(
                FirebasePagingCoordinator(MonitorExecutor.getExecutor()),
                FirebasePagingCoordinator.Request.ChildSort(dbRef, "ts"), limit
            )

            // Re-emits this channel's stored record as an UPDATED copy when reloadLocalMessageById
            // names one of its messages; ids not held by the list are ignored.
            localUpdateBus()
                .filter { u -> channelId == u.first }
                .observeOn(MonitorExecutor.getScheduler())
                .subscribe {
                    val msg = getStoredById(it.second)
                    if (msg != null) {
                        push(Monitor.Event(Monitor.EventType.UPDATED, msg.copyWith(msg.value?.copy())))
                    }
                }
                .addTo(this.compositeDisposable)

            // Comment lists accept only local events for their parent in this channel; top-level
            // lists accept only this channel's messages with no parent. The event's stamp is
            // stored in the pushed record.
            localBus()
                .filter { ev ->
                    val msg = ev.first.value

                    if (messageId != null) {
                        msg != null
                                && msg.tweet_id == messageId
                                && msg.streamId == channelId
                    } else {
                        msg != null
                                && msg.tweet_id.isNullOrBlank()
                                && msg.streamId == channelId
                    }
                }
                .observeOn(MonitorExecutor.getScheduler())
                .subscribe { e ->
                    push(Monitor.Event(
                        e.first.type,
                        CollectionMonitor.Record<String, Message>(e.first.value!!.id, e.first.value, e.second)
                    ))
                }
                .addTo(this.compositeDisposable)
        }

        /**
         * Makes sure the cache object is a MsgCache, creating one when null or another type is
         * given.
         */
        override fun cache(cache: Monitor.Cache?): Monitor.Cache {
            return super.cache(cache as? MsgCache ?: MsgCache())
        }

        override fun restore(cache: Monitor.Cache?) {
            val l: MsgCache? = cache as? MsgCache

            super.restore(cache)
        }

        private class MsgCache : CollectionMonitor.CollectionCache<String, Message>()
    }

    class MessagesMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, MessagesMonitor>)
    class MessageMonitorWrap(val value: MonitorStore.Reference<String, Message, MessageMonitor>)

    /**
     * Live view of one message. Local DAO state comes first, then remote value events, merged with
     * local bus events and reload requests; events stamped older than the last applied one are
     * dropped. Dependency managers add author, feed and forum data as they do for lists.
     */
    class MessageMonitor(key: String, internal val type: ChannelType, internal val channelId: String) : SingleMonitor<String, Message>(key) {
        override fun resumeStateEvent(): Monitor.StateEvent {
            return Monitor.StateEvent.WAITING
        }

        fun getType(): ChannelType {
            return type
        }

        /**
         * lastHash holds the hash of the last data applied, used to skip unchanged remote values;
         * lastTs holds the stamp of the last applied event, -1 before any.
         */
        private var lastHash: String? = null
        private var lastTs : Long = -1

        fun getMessageId(): String {
            return messageId
        }

        fun getBaseId(): String {
            return baseId
        }

        /**
         * A comment monitor is one whose key yielded two different ids.
         */
        val isComment get() = baseId != messageId
        private val baseId: String
        internal var messageId: String


        /**
         * Builds the remote path: comment root/channel/base/message for comments, top-level
         * root/channel/key otherwise.
         */
        private fun getQuery(): DatabaseReference {
            return if (isComment) {
                val dbRef = referenceForTypeComment(type)
                    ?: referenceForType(type).child(channelId).child(messageId)

                dbRef.child(channelId).child(baseId).child(messageId)
            } else {
                referenceForType(type).child(channelId).child(key)
            }
        }

        /**
         * Single-message form of the list FeedDepMan, with the same rules applied to a bare
         * Message.
         */
        private class FeedDepMan(val forwardFrom: Boolean)
            : SingleDependManagerCoordinator<Message, String>() {

            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FEED, true).setParkDelay(10_000)

            override fun mergeRecord(
                message: Message,
                dep: Any?,
                doUpdate: Boolean
            ): Message? {
                val feed = (dep as? Feed) ?: return null
                return message.let {
                    if (doUpdate) it else it.copy()
                }.also {
                    mergeFeedToMessage(forwardFrom, feed, it)
                }
            }

            override fun dependForRecord(record: Message): String? {
                return if (forwardFrom && record.forwardFromType == "feed") {
                    record.forwardFrom
                } else if (record.groupType == "feed" && record.tweet_id.isNullOrEmpty()) {
                    record.streamId
                } else {
                    null
                }
            }
        }

        /**
         * Like the list version, sets linkedForum to null when the dependency is not a Forum.
         */
        private class ForumDepMan()
            : SingleDependManagerCoordinator<Message, String>() {
            override fun acquireMonitor(key: String) = SHChannelManager.watchForChannel(key, ChannelType.FORUM, true).setParkDelay(10_000)

            override fun mergeRecord(
                message: Message,
                dep: Any?,
                doUpdate: Boolean
            ): Message? {
                val forum = (dep as? Forum)

                return message.let {
                    if (doUpdate) it else it.copy()
                }.also {
                    it.linkedForum = forum
                }
            }

            override fun dependForRecord(record: Message)
                = record.linkedForumId
        }

        /**
         * Works on a bare Message; a dependency that is not a User yields null.
         */
        private class ProfileDepMan(val type: ChannelType, val forReply: Boolean = false) :
            SingleDependManagerCoordinator<Message, String>() {
            override fun acquireMonitor(key: String)
                = if (SHProfileManager.checkIfSelf(key)) {
                    SHUserManager.copyCurrentUserMonitor()
                } else {
                    SHProfileManager.watchForUser(key, true).setParkDelay(10_000)
                }

            override fun mergeRecord(
                message: Message,
                dep: Any?,
                doUpdate: Boolean
            ): Message? {
                val user = (dep as? User) ?: return null

                return message.let {
                    if (doUpdate) it else it.copy()
                }.also {
                    mergeUserToMessage(type, user, it, forReply)
                }
            }

            override fun dependForRecord(record: Message): String? {
                return if (forReply) {
                    record.replyMessage?.fromID
                } else {
                    record.fromID
                }
            }

        }

        /**
         * Splits the key into base and message ids. Examples: "p1/c2" gives base p1 and message
         * c2, a comment; "p1" gives p1 for both; "/" has no parts, so both become "/". Keys with
         * three or more parts use the first part for both.
         */
        init {
            lastTs = -1
            val ids = key.split("/").filter { it.isNotEmpty() }

            if (ids.size == 2) {
                baseId = ids[0]
                messageId = ids[1]
            } else if (ids.isNotEmpty()) {
                baseId = ids[0]
                messageId = ids[0]
            } else {
                baseId = key
                messageId = key
            }

            // Feed messages resolve feed and forum only; group messages add both the author and
            // the reply-author profiles; forum messages resolve author, forwarded feed and forum.
            val depends = when (type) {
                ChannelType.FEED -> MonitorDependGroup(
                    FeedDepMan(false),
                    ForumDepMan()
                )

                ChannelType.GROUP -> MonitorDependGroup(
                    ProfileDepMan(type, false),
                    ProfileDepMan(type, true),
                    FeedDepMan(true),
                    ForumDepMan()
                )

                else -> MonitorDependGroup(
                    ProfileDepMan(type, false),
                    FeedDepMan(true),
                    ForumDepMan()
                )
            }

            dependManager = (depends)
        }

        /**
         * Each resume builds a new combined subscription through setup.
         */
        override fun resume() {
            super.resume()

            setup()
        }

        override fun release() {
            super.release()

            lastHash = null

            Log.d("SHManager", "SHMessageManager:MessageMonitor $key RELEASE")
        }

        private fun setup() {
            val dao = MessageDataAccess.getMessageDao()
            val dbRef = getQuery()

            // Emits the stored row as UPDATED with its reply loaded, or REMOVED with null when
            // there is none, and seeds lastHash so an unchanged remote value is skipped.
            val getLocal = Single
                .just(0)

                .map {
                    val msg = dao.getMessageById(messageId)
                    lastHash = msg?.hash0

                    val e = if (msg != null) {
                        if (!msg.reply_id.isNullOrBlank()) {
                            msg.replyMessage = dao.getMessageById(msg.reply_id)
                        }

                        Monitor.Event<Message>(Monitor.EventType.UPDATED, msg)
                    } else {
                        Monitor.Event<Message>(Monitor.EventType.REMOVED, msg)
                    }

                    e.hint = MESSAGE_LOCAL_HINT

                    e

                }.toObservable()

            // Each remote value marks the monitor READY. Errors resubscribe after one second, with
            // no limit on attempts. A value whose hash matches lastHash emits nothing.
            val readRemote = RxFbUtils
                .observeValueEvent(dbRef)
                .retryWhen { errors -> errors.delay(1, TimeUnit.SECONDS) }
                .observeOn(MonitorExecutor.getScheduler())
                .flatMap {
                    pushStateEvent(Monitor.StateEvent.READY)

                    if (!it.exists() || lastHash != it.hash) {
                        val lastMessage = if (it.exists()) {
                            val msg = MessageUtils.decode(it)
                            lastHash = it.hash

                            var eventType: Monitor.EventType? = null

                            if (msg != null) {
                                msg.groupType = ChannelType.toCommonType(type)
                                msg.hash0 = lastHash
                                // An upsertMerge result below 0 is treated as an update of an
                                // existing row, anything else as a new row, which is then flagged
                                // isRemote.
                                eventType = if(dao.upsertMerge(msg) < 0) Monitor.EventType.UPDATED else Monitor.EventType.CREATED
                            }

                            eventType = eventType ?: Monitor.EventType.UPDATED

                            if (eventType == Monitor.EventType.CREATED && msg != null) msg.isRemote = true

                            Observable.just(Monitor.Event<Message>(eventType, msg))
                        } else {
                            // A missing node is reported as REMOVED with whatever the DAO returns
                            // for the id, so removal handling can still clean up its media.
                            val msg = dao.getMessageById(messageId, true)
                            lastHash = null

                            Observable.just(Monitor.Event<Message>(Monitor.EventType.REMOVED, msg))
                        }

                        lastMessage
                    } else {
                        Observable.empty<Monitor.Event<Message>>()
                    }
                }.flatMap { e ->
                    val msg = e.value

                    // Reply messages are loaded from the DAO, not from the remote tree.
                    if (msg != null && !msg.reply_id.isNullOrBlank()) {
                        msg.replyMessage = dao.getMessageById(msg.reply_id)
                    }

                    Observable.just(e)
                }

            // Local then remote via concat, each stamped when it arrives; local bus events keep
            // their own stamps.
            Observable
                .concat(getLocal, readRemote)
                .map { it to SystemClock.elapsedRealtimeNanos() }
                .mergeWith(
                    localBus()
                        .filter { p ->
                            p.first.value?.id == messageId
                        }
                )
                .mergeWith(
                    localUpdateBus()
                        .filter { p -> channelId == p.first && messageId == p.second }
                        .concatMap {
                            // Reload requests re-emit the current value stamped with lastTs, which
                            // passes the check unless a newer event was applied meanwhile; with no
                            // value nothing is emitted.
                            val msg = value ?: return@concatMap Observable.empty<Pair<Monitor.Event<Message>, Long>>()

                            Observable.just(
                                Monitor.Event<Message>(
                                    Monitor.EventType.UPDATED,
                                    msg.copy()
                                ) to lastTs
                            )
                        }
                )
                .subscribeOn(MonitorExecutor.getScheduler())

                .subscribe { pair ->
                    val e = pair.first
                    val ts = pair.second

                    // Drops events stamped earlier than the last applied one. Example: after an
                    // event at 500, one stamped 400 is ignored and another stamped 500 is applied.
                    if (lastTs < 0 || lastTs <= ts) {
                        lastTs = ts
                    } else {
                        return@subscribe
                    }

                    // A removed top-level message also drops its stored comments; a removed
                    // comment does not.
                    if (e.type == Monitor.EventType.REMOVED && !isComment) {
                        dao.deleteComments(channelId, messageId)
                    }

                    if (e.type == Monitor.EventType.REMOVED) {
                        (e.value as? Message)?.let {
                            SHMediaLibraryManager.removeMessage(it)
                                .subscribe({}, { err -> Log.w(TAG, "Removing message media failed", err) })
                            SHMediaManager.stopMediaWithId(AldenixMediaService.messageToMediaId(it))
                        }
                    }

                    e.value?.let {
                        it.prepare()
                        it.isStored = SHMediaLibraryManager.isMessageStored(it)
                    }

                    push(e)
                }
                .addTo(this.compositeDisposable)

        }
    }

    /**
     * Notification task for media uploads; merge selects the counted title. Example: CustomUpdate
     * with n 2 and count 5 on a merge task shows 3/5; before any CustomUpdate the title is
     * "Preparing media files".
     */
    class RxTaskUpload(val merge: Boolean) : RxTaskService.RxTask() {
        override fun getContentTitle(context: Context): String {
            return when (val n = notificationStatus) {
                is CustomUpdate -> if (merge) {
                    "Uploading media message ${n.n+1}/${n.count}"
                } else {
                    "Uploading media message"
                }

                else -> "Preparing media files"
            }
        }

        data class CustomUpdate(val type: String, val n: Int = 0, val count: Int = 0) : NotificationUpdate()
    }

    class RxLinkTask : RxTaskService.RxTask() {
        override fun getContentTitle(context: Context): String {
            return "Resolving the URL"
        }
    }

    class RxRetryTask : RxTaskService.RxTask() {
        override fun getContentTitle(context: Context): String {
            return "Retrying..."
        }
    }


    /**
     * Thumbnails use size 640 at JPEG quality 30 and content copies size 1280 at quality 95, both
     * passed to BitmapHelper.Resize with Type.MAX.
     */
    private const val THUMBNAIL_SIZE = 640
    private const val THUMBNAIL_QUALITY = 30

    private const val CONTENT_SIZE = 1280
    private const val CONTENT_QUALITY = 95

    /**
     * Result of one upload: content URL, optional thumbnail URL, thumb64 and bitmap info. The
     * setters return this so zip functions can chain them.
     */
    internal class UploadResult(
        var content: String?,
        thumbnail: String? = null,
        thumb64: String? = null,
        val bitmapInfo: BitmapHelper.BitmapInfo? = null
    ) {
        // Blank thumbnail values are stored as null
        val thumbnail: String? = if (thumbnail.isNullOrBlank()) null else thumbnail
        val thumb64: String? = if (thumb64.isNullOrBlank()) null else thumb64

        var additionalContent: String? = null

        fun setContent(content: String): UploadResult {
            this.content = content
            return this
        }

        fun setAdditionalContent(content: String?): UploadResult {
            this.additionalContent = content
            return this
        }
    }

    const val DASHBOARD = "DASHBOARD"
}
