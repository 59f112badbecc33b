/*
 * Keeps online presence in the Firebase Realtime Database: it publishes the signed-in user's own
 * status and watches other users' status. start() stores the user id and follows the connection
 * flag. On each reconnect it registers on-disconnect writes and then marks the user online. It
 * also subscribes to the contacts stream so each contact gets an OnlineMonitor from the shared
 * MonitorStore. Contact status is cached in contactsOnline under the object's lock, and each
 * change asks SHContactsManager to refresh. disconnectUser() and releaseAllMonitors() undo these
 * steps.
 */
package com.aldenix.core.managers

import android.util.Log
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.User
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.concurrent.TimeUnit

object SHOnlineManager {

    /**
     * Firebase's special location that reports whether this client currently has a live connection
     * to the database server.
     */
    private val connectRef: DatabaseReference = FirebaseDatabase.getInstance().getReference(".info/connected")

    /**
     * Keyed by user id; watchForUser passes it a lambda that builds an OnlineMonitor for the key.
     */
    private val monitorHolder = MonitorStore<String, OnlineInfo>()

    class OnlineMonitorWrap(val value: MonitorStore.Reference<String, OnlineInfo, OnlineMonitor>)

    class OnlineMonitor(key: String) : SingleMonitor<String, OnlineInfo>(key) {

        private val query: Query get() = FireBaseManager.getOnlineRef().child(key)

        override fun resume() {
            super.resume()
            // setup runs after the base resume, so a fresh subscription is added to
            // compositeDisposable on every resume.
            setup()
        }

        private fun setup() {
            // The current user is always reported as online
            val isSelf = selfId == key
            // selfId belongs to the enclosing object and is null before start() and after
            // disconnectUser(), so no key matches then. For the own user a single event stamped
            // with the current time is pushed and the database is not read.
            compositeDisposable.add((if (isSelf) Observable.just(Monitor.Event(Monitor.EventType.UPDATED, OnlineInfo(true, Date().time))) else watch(query))
                    .subscribeOn(MonitorExecutor.scheduler).subscribe { push(it) })
        }

        private fun watch(query: Query): Observable<Monitor.Event<OnlineInfo>> {
            return RxFbUtils.observeValueEvent(query)
                    .retryWhen { errorFlow ->
                        errorFlow.switchMap { err ->
                            Log.d("ChannelMonitor", "Error: $err")
                            // Any error resubscribes after 5 seconds, with no limit. switchMap
                            // restarts the wait if another error arrives first.
                            Observable.timer(5, TimeUnit.SECONDS)
                        }
                    }
                    .observeOn(MonitorExecutor.scheduler)
                    .map { snapshot ->
                        val info: OnlineInfo? = try {
                            // A missing node or one that cannot be mapped gives null, which
                            // becomes the offline default below.
                            snapshot.getValue(OnlineInfo::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        Monitor.Event(Monitor.EventType.UPDATED, info ?: OnlineInfo())
                    }
        }

    }

    /**
     * The no-argument constructor lets snapshot.getValue map a node into this class. It also
     * serves as the offline default, with lastOnline 0.
     */
    class OnlineInfo(val online: Boolean, val lastOnline: Long) {

        constructor() : this(false, 0L)

    }

    fun watchForUser(key: String, resumeOnCreate: Boolean = true) = monitorHolder.get(key, resumeOnCreate) { OnlineMonitor(key) }

    private var disposable: Disposable? = null
    private var lastOnline: DatabaseReference? = null
    private var selfId: String? = null

    private var contactsOnlineDisposable: Disposable? = null


    data class ContactOnline(val monitor: MonitorStore.Reference<String, OnlineInfo, OnlineMonitor>, var isOnline: Boolean, var disposable: Disposable?)
    private var contactsOnline = HashMap<String, ContactOnline>()


    /**
     * Updates contacts by comparing uid sets; duplicate uids collapse. For current {a, b} and new
     * {b, c}: a's monitor and subscription are closed, c gets a new monitor, and b keeps its
     * state.
     */
    @Synchronized private fun updateOnlineContacts(list: List<User>) {
        val users = list.map { it.getUid() }.toSet()
        val currUsers = contactsOnline.keys

        (currUsers.subtract(users)).forEach { key ->
            val contact = contactsOnline.remove(key)
            if (contact != null) {
                contact.monitor.close()
                contact.disposable?.dispose()
                contact.disposable = null
                contact.isOnline = false
            }
        }

        (users.subtract(currUsers)).forEach { key ->
            val monitorRef = watchForUser(key)
            val info = ContactOnline(monitorRef, false, null)
            // Each event stores the contact's online flag, and a null value counts as offline.
            info.disposable = monitorRef.get().eventSource.subscribe {
                val isConnected = it.value?.online ?: false
                updateContactOnline(key, isConnected)
            }
            contactsOnline.put(key, info)
        }
    }

    @Synchronized private fun updateContactOnline(key: String, online: Boolean) {
        contactsOnline[key]?.isOnline  = online
        // Runs on every event, even when the flag did not change.
        SHContactsManager.updateContacts()
    }

    /**
     * False for an unknown key, or before the contact's first event arrives.
     */
    @Synchronized fun checkOnlineContact(key: String): Boolean = contactsOnline[key]?.isOnline == true

    @Synchronized private fun clearOnlineContacts() {
        contactsOnline.values.forEach { info ->
            info.monitor.close()
            info.disposable?.dispose()
            info.disposable = null
            info.isOnline = false
        }
        contactsOnline.clear()
    }

    @JvmStatic
    fun getInstance() = this

    fun pause() {
        monitorHolder.pause()
    }

    fun resume() {
        monitorHolder.resume()
    }

    /**
     * The contacts subscription is disposed first so no new list can add monitors while the cache
     * and the store are being cleared.
     */
    fun releaseAllMonitors() {
        contactsOnlineDisposable?.dispose()
        contactsOnlineDisposable = null
        clearOnlineContacts()
        monitorHolder.clear()
    }

    fun start(userId: String) {
        this.selfId = userId

        val onlineRef = FireBaseManager.getOnlineRef().child(userId)
        val onlineRefFlag = onlineRef.child("online")
        val onlineRefTime = onlineRef.child("lastOnline")

        lastOnline = onlineRef

        // switchMap drops pending work whenever the connection state changes. When connected, the
        // on-disconnect writes are registered first, so the server sets online false with its own
        // timestamp if the link drops. Only after that is online set true. Firebase runs
        // on-disconnect writes once, so they are registered again on each reconnect. A failed step
        // retries every 5 seconds, and the emitted values are ignored.
        disposable = RxFbUtils.observeValueEvent(connectRef)
                .map { it.getValue(Boolean::class.java) ?: false }
                .switchMap { connected ->
                    if (!connected) return@switchMap Observable.just(false)

                    return@switchMap Completable.mergeArray(
                            RxFbUtils.onDisconnectSetValue(onlineRefFlag, false),
                            RxFbUtils.onDisconnectSetValue(onlineRefTime, ServerValue.TIMESTAMP))
                            .andThen(RxFbUtils.setValue(onlineRefFlag, true))
                            .retryWhen { errorFlow ->
                                errorFlow.switchMap { err ->
                                    Flowable.timer(5, TimeUnit.SECONDS)
                                }
                            }
                            .andThen(Observable.just(true))
                }
                .subscribe({
                }, {
                    it.printStackTrace()
                })

        contactsOnlineDisposable = SHContactsManager.contactsRx
                .subscribe { updateOnlineContacts(it) }
    }

    /**
     * Group chats get a status message when someone joins; feeds and forums, with their many
     * members, get none.
     */
    fun sendUserHasJoinedMessageIfNeeded(streamBase: StreamBase): Completable {
        // Completes at once, sending nothing, when no user is cached or the stream is not a group.
        val user = SHUserManager.getCachedUser() ?: return Completable.complete()
        if (ChannelUtils.channelType(streamBase) != ChannelType.GROUP) return Completable.complete()
        val msg = SHMessageManager.prepareMessage(streamBase, null, user)
        msg.type = "status"
        msg.content = "joined"
        return SHMessageManager.sendMessage(msg)
    }

    /**
     * Stops the presence stream and writes offline once. lastOnline is cleared first, so a second
     * call finishes without writing, and write errors are swallowed.
     */
    fun disconnectUser(): Completable {
        selfId = null
        disposable?.dispose()
        disposable = null
        val ref = lastOnline
        if (ref != null) {
            lastOnline = null

            return RxFbUtils.updateChildValues(ref, hashMapOf("online" to false, "lastOnline" to ServerValue.TIMESTAMP))
                    .onErrorComplete()
        }
        return Completable.complete()
    }
}
