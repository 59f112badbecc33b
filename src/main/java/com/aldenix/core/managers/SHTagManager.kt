/*
 * Keeps live, shared subscriptions to Firebase hashtag index entries, one per hashtag, in a
 * MonitorStore that callers can pause, resume or clear as a whole. watchForHashTag hands out a
 * reference from that store and supplies a factory that builds a HashTagMonitor for the key. On
 * resume, each monitor listens to child events under the hashtag's index node, ordered by ts and
 * limited to the latest 100. It turns them into CREATED, UPDATED or REMOVED events and pushes them
 * into its collection on the monitor scheduler.
 */
package com.aldenix.core.managers

import com.google.firebase.database.Query
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object SHTagManager {
    // One shared monitor per hashtag key
    private val monitorHolder = MonitorStore<String, CollectionMonitor.Record<String, HashTagResult>>()

    @JvmStatic
    fun getInstance(): SHTagManager {
        return SHTagManager
    }

    fun watchForHashTag(hashtag: String): MonitorStore.Reference<String, CollectionMonitor.Record<String, HashTagResult>, HashTagMonitor> {
        return monitorHolder.get(hashtag, true) { HashTagMonitor(it) }
    }

    fun watchForHashTagWrap(hashtag: String): HashTagMonitorWrap {
        return HashTagMonitorWrap(watchForHashTag(hashtag));
    }

    fun releaseAllMonitors() {
        monitorHolder.clear()
    }

    fun pause() {
        monitorHolder.pause()
    }

    fun resume() {
        this.monitorHolder.resume()
    }

    class HashTagResult(val channelId: String, val channelType:String, val ts: Long) {
        var uid: String = ""

        /**
         * Firebase's getValue deserialization needs a no-argument constructor; uid is not read
         * from the stored data but set from the snapshot key afterwards.
         */
        constructor() : this("", "", 0)
    }

    class HashTagMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, HashTagResult>, HashTagMonitor>) {

    }

    class HashTagMonitor(hashtag: String) : CollectionMonitor<String, String, HashTagResult>(hashtag) {

        private val query: Query
            get() {
                // Only the 100 children with the highest ts values are observed.
                return FireBaseManager.getHashTagIndexRef().child(key).orderByChild("ts").limitToLast(100)
            }

        override fun resume() {
            super.resume()
            // The subscription is created after the base resume, and each call adds another one to
            // compositeDisposable.
            setup()
        }

        private fun setup() {
            val query = query
            query?.let { q ->
                compositeDisposable.add(watch(q)
                    .subscribeOn(MonitorExecutor.getScheduler())
                    .subscribe { event ->
                        push(event)
                    })
            }
        }

        private fun watch(query: Query): Observable<Monitor.Event<CollectionMonitor.Record<String, HashTagResult>>> {
            return RxFbUtils.observeChildEvent(query, false)
                // On error, resubscribe after 5 seconds
                .retryWhen { throwables -> throwables.switchMap { Observable.timer(5, TimeUnit.SECONDS) } }
                .observeOn(MonitorExecutor.getScheduler())
                .map { childEvent ->
                    when (childEvent.type) {

                        RxFbUtils.ChildEventType.ADDED, RxFbUtils.ChildEventType.MOVED, RxFbUtils.ChildEventType.CHANGED -> {
                            // A snapshot that cannot be parsed still produces an event, carrying a
                            // null value for its key.
                            var result = try {
                                childEvent.snapshot.getValue(HashTagResult::class.java)
                            } catch (e: Exception) {
                                null
                            }

                            result?.let {
                                it.uid = childEvent.snapshot.key!!
                            }

                            val record = getStoredById(childEvent.snapshot.key!!)
                            // Example: the first add for key k finds nothing stored, so it is
                            // CREATED; a later change finds a stored non-null value, so it is
                            // UPDATED. A stored record whose value is null is treated as new
                            // again.
                            val type = if (record == null || record.value == null) Monitor.EventType.CREATED else Monitor.EventType.UPDATED
                            Monitor.Event(type, CollectionMonitor.Record(childEvent.snapshot.key!!, result))
                        }

                        RxFbUtils.ChildEventType.REMOVED -> {
                            var result:HashTagResult? = null
                            val record = getStoredById(childEvent.snapshot.key!!)
                            val type = Monitor.EventType.REMOVED
                            // The removal event carries the last stored value, or null if the key
                            // was never stored.
                            result = record?.let { it.value }
                            Monitor.Event(type, CollectionMonitor.Record(childEvent.snapshot.key!!, result))
                        }
                    }
                }
        }
    }
}
