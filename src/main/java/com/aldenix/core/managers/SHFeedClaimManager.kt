/*
 * Keeps a locally cached, Firebase-synced set of feed claims for one user at a time and writes
 * claims back to Firebase. Each FeedClaimMonitor reads stored rows from the local DAO; on resume
 * it binds a paging coordinator that queries the claim node by userId, upserts the parsed
 * snapshots and deletes removed entries. The object holds at most one active reference in
 * userMonitor, taken from a shared MonitorStore keyed by user id. Lookups use the composite id
 * userId_feedId, the same key that updateClaim writes under.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.db.dataAccess.FeedClaimDataAccess
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.getHash
import com.aldenix.core.fpc.monitor.FPCMonitor
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.FeedClaim
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Completable
import io.reactivex.Observable

object SHFeedClaimManager {
    /**
     * Monitors are keyed by user id; both release methods clear the whole store.
     */
    private val userMonitorHolder = MonitorStore<String, CollectionMonitor.Record<String, FeedClaim>>()
    @JvmStatic
    fun getInstance(): SHFeedClaimManager { return this }

    class FeedClaimMonitor(key: String): FPCMonitor<String, FeedClaim>(key) {
        private fun getQuery(target: String) = FireBaseManager.getFeedClaimRef().orderByChild("userId").equalTo(target)

        /**
         * Loads the stored claims for this monitor's user and pairs each with its id.
         */
        override fun getLocal() = FeedClaimDataAccess.getFeedClaimDao().let { dao ->
            Observable.fromCallable { dao.findByUserId(key).map {Pair(it.id, it)} }
        }
        override fun resumeStateEvent() = Monitor.StateEvent.WAITING
        override fun resume() {
            super.resume()
            // Runs after super.resume, so each resume builds a fresh coordinator and binds it to
            // the userId request.
            setup()
        }

        private fun setup() {
            val request = FirebasePagingCoordinator.Request.ChildEqual(FireBaseManager.getFeedClaimRef(), "userId", key)
            FirebasePagingCoordinator(MonitorExecutor.getExecutor()).also {
                bind(it, request)
            }
        }

        override fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, FeedClaim, Boolean>>> {
            return FeedClaimDataAccess.getFeedClaimDao().let { dao ->
                Observable.fromCallable {
                    // Snapshots that throw or yield null are dropped, so entities can be shorter
                    // than snapshots.
                    val entities = snapshots.mapNotNull {
                        val entity = try {
                            it.getValue(FeedClaim::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // The snapshot hash is kept on the entity so that hashFor can return it
                        // later.
                        entity?.hash0 = it.getHash()
                        entity
                    }
                    // Results line up by index with entities, not with snapshots. A result of zero
                    // or more marks the entry true in the third Triple slot.
                    val results = dao.upsertAll(entities)
                    results.mapIndexed { index, result ->
                        val element = entities[index]
                        Triple(element.id, element, result >= 0)
                    }
                }
            }
        }
        override fun removeLocals(entries: List<Pair<String, FeedClaim>>): Observable<List<Pair<String, FeedClaim>>> {
            return FeedClaimDataAccess.getFeedClaimDao().let { dao ->
                Observable.fromCallable {
                    dao.deleteAll(entries.map {it.second})
                    entries
                }.subscribeOn(MonitorExecutor.getScheduler())
            }
        }

        override fun hashFor(entry: FeedClaim) = entry.hash0
    }

    /** Management */
    class FeedClaimMonitorWrap(val value: MonitorStore.Reference<String, CollectionMonitor.Record<String, FeedClaim>, FeedClaimMonitor>)

    private var userMonitor :  MonitorStore.Reference<String, CollectionMonitor.Record<String, FeedClaim>, FeedClaimMonitor>? = null
    private fun watchForUserFeedClaimsP(userId: String) = userMonitorHolder.get(userId) { FeedClaimMonitor(it) }

    fun watchForUserFeedClaims(userId: String) {
        // Releasing first closes the old reference and empties the store before the new monitor is
        // obtained.
        releaseUserFeedClaims()
        userMonitor = watchForUserFeedClaimsP(userId)
    }

    fun releaseUserFeedClaims() {
        userMonitor?.close()
        userMonitor = null
        userMonitorHolder.clear()
    }

    fun releaseAllMonitors() {
        userMonitorHolder.clear()
    }

    fun resume() {
        userMonitorHolder.resume()
    }
    fun pause() {
        userMonitorHolder.pause()
    }

    /** Getters */
    fun getUserFeedClaimsMonitor()  =
        userMonitor?.get()

    /**
     * Returns null when no user is being watched or the monitor has no stored claim with that id.
     */
    fun getClaimForFeed(userId: String, feedId: String) =
        getClaimId(userId, feedId).let { claimId ->
            getUserFeedClaimsMonitor()?.getStoredById(claimId)?.value
        }

    /**
     * For example, user "u1" and feed "f9" give the id "u1_f9".
     */
    fun getClaimId(userId: String, feedId: String) = "${userId}_$feedId"

    fun prepareNewClaim(userId: String, feedId: String): FeedClaim {
        val claimId = getClaimId(userId, feedId)
        return FeedClaim().apply {
            id = claimId
            // New claims start as "pending" with an empty email.
            status = "pending"
            email = ""
            this.feedId = feedId
            this.userId = userId
        }
    }

/** APIs */
fun updateClaim(claim: FeedClaim): Completable {
    // A blank id fails at once, without any Firebase write.
    if(claim.id.isBlank()) {return Completable.error(Error("Invalid id"))}
    CrashHelper.log("Update claim ${claim.id}: ${claim.status}")
    // The claim's fields go under its id. The timestamp field is ServerValue.TIMESTAMP, which
    // Firebase fills in with the server time.
    return claim.id.let { id ->
        RxFbUtils.setValue(FireBaseManager.getFeedClaimRef().child(id), hashMapOf(
            "id" to id,
            "userId" to claim.userId,
            "feedId" to claim.feedId,
            "email" to claim.email,
            "status" to claim.status,
            "timestamp" to ServerValue.TIMESTAMP
        ))
    }
}
}
