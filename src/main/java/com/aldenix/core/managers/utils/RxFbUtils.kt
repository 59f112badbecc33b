/*
 * Wraps Firebase Realtime Database listeners, writes, transactions and on-disconnect operations in
 * RxJava types, so callers subscribe instead of registering callbacks. The listener wrappers
 * attach a Firebase listener when subscribed and detach it through the emitter's cancellable when
 * disposed. Writes and transactions start only on subscription and map the Firebase completion
 * callback to complete, success or error. Every write-style method records a crash-report custom
 * key when it is called and, on error, logs and records the exception through CrashHelper.
 * observeChildEvent reuses observeSingleValueEvent to check whether a removed child is really
 * gone.
 */
package com.aldenix.core.managers.utils

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Query
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.aldenix.core.helper.CrashHelper
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

object RxFbUtils {
    /**
     * One value per ChildEventListener callback, set by the matching callback in
     * observeChildEvent.
     */
    enum class ChildEventType {
        MOVED, CHANGED, ADDED, REMOVED
    }

    /**
     * previousName is the key passed to the listener with the snapshot for MOVED, CHANGED and
     * ADDED, and is always null for REMOVED. exists is a mutable field that the flatMap in
     * observeChildEvent changes after the event has been built.
     */
    data class ChildEvent(
            val type: ChildEventType,
            val snapshot: DataSnapshot,
            @Suppress("unused") // TODO: Does it have any value?
            val previousName: String?
    ) {
        /**
         * Whether `snapshot` contains data, or is null. Exists is only false with removed
         * events; with confirmRemove it is false only if the data is really gone
         */
        var exists = true
    }

    /**
     * Streams every child event of the query and never completes by itself; onCancelled ends it
     * with an error. With confirmRemove true, each REMOVED event waits for a one-time read of the
     * removed child's ref. For example, if a child is removed and then written again before that
     * read returns, the event is emitted with exists true.
     */
    fun observeChildEvent(query: Query, confirmRemove: Boolean = true): Observable<ChildEvent> {
        return Observable.create<ChildEvent> {
            val childEventListener = object : ChildEventListener {
                override fun onChildMoved(p0: DataSnapshot, p1: String?) {
                    // Drops callbacks that arrive between disposal and the listener's removal.
                    if (it.isDisposed) return

                    it.onNext(ChildEvent(ChildEventType.MOVED, p0, p1))
                }

                override fun onChildChanged(p0: DataSnapshot, p1: String?) {
                    if (it.isDisposed) return

                    it.onNext(ChildEvent(ChildEventType.CHANGED, p0, p1))
                }

                override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                    if (it.isDisposed) return

                    it.onNext(ChildEvent(ChildEventType.ADDED, p0, p1))
                }

                override fun onChildRemoved(p0: DataSnapshot) {
                    if (it.isDisposed) return

                    it.onNext(ChildEvent(ChildEventType.REMOVED, p0, null))
                }

                override fun onCancelled(error: DatabaseError) {
                    if (it.isDisposed) return

                    it.onError(error.toException())
                }
            }

            // This is registered before the listener is attached, so disposing the stream always
            // detaches the listener.
            it.setCancellable {
                query.removeEventListener(childEventListener)
            }

            query.addChildEventListener(childEventListener)
        }.flatMap {
            // flatMap merges inner streams without keeping their order, so a confirmed REMOVED
            // event can be emitted after events that arrived later.
            if (it.type == ChildEventType.REMOVED) {
                if (confirmRemove) {
                    observeSingleValueEvent(it.snapshot.ref)
                            .map { snapshot ->
                                it.exists = snapshot.exists()
                                // exists now reflects the server read: false if the child is still
                                // absent, true if it has data again.
                                it
                            }
                            .onErrorReturnItem(it.apply { exists = false }).toObservable()
                } else {
                    Observable.just(it.apply { exists = false })
                }
            } else {
                Observable.just(it)
            }
        }
    }

    /**
     * Emits a snapshot for the current value and then one for each change. It never completes and
     * errors only when Firebase cancels the listener.
     */
    fun observeValueEvent(query: Query): Observable<DataSnapshot> {
        return Observable.create<DataSnapshot> {
            val valueEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (it.isDisposed) return

                    it.onNext(dataSnapshot)
                }

                override fun onCancelled(error: DatabaseError) {
                    if (it.isDisposed) return

                    it.onError(error.toException())
                }
            }

            it.setCancellable {
                query.removeEventListener(valueEventListener)
            }

            query.addValueEventListener(valueEventListener)

        }
    }

    /**
     * Reads the query once, succeeding with the snapshot or failing with the cancellation error.
     * Disposing removes the listener if the read has not finished yet.
     */
    fun observeSingleValueEvent(query: Query): Single<DataSnapshot> {
        return Single.create<DataSnapshot> {
            val valueEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    it.onSuccess(dataSnapshot)
                }

                override fun onCancelled(error: DatabaseError) {
                    it.onError(error.toException())
                }
            }

            it.setCancellable {
                query.removeEventListener(valueEventListener)
            }

            query.addListenerForSingleValueEvent(valueEventListener)
        }
    }

    fun setValue(reference: DatabaseReference, value: Any?): Completable {
        // The key is set when the method is called, not when it is subscribed, so it is recorded
        // even if the Completable never runs.
        CrashHelper.setCustomKey("last_setValue", "$reference:${value?.toString() ?: "null"}")
        return Completable.create {
            // The write starts on subscription, and each new subscription writes again.
            reference.setValue(value) { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference:${value?.toString() ?: "null"}")
            CrashHelper.recordException(it)
        }
    }

    fun removeValue(reference: DatabaseReference): Completable {
        CrashHelper.setCustomKey("last_removeValue", reference.toString())
        return Completable.create {
            reference.removeValue { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Only the keys in the map are written, and other children are kept. A null value deletes that
     * child.
     */
    fun updateChildValues(reference: DatabaseReference, hashMap: Map<String, Any?>): Completable {
        CrashHelper.setCustomKey("last_updateChildValues", "$reference:$hashMap")
        return Completable.create {
            reference.updateChildren(hashMap) { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference:$hashMap")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Applies the map inside a transaction only if the node already has a value, so no keys are
     * written under a missing node. It succeeds with the committed snapshot.
     */
    fun updateExistingChildValues(reference: DatabaseReference, hashMap: Map<String, Any?>, fireLocalEvents: Boolean): Single<DataSnapshot> {
        CrashHelper.setCustomKey("last_updateExistingChildValues", "$reference:$hashMap")

        return Single.create<DataSnapshot> {
            // Set when the Single is disposed. Later transaction runs then abort, and the result
            // is dropped.
            var abort = false

            it.setCancellable {
                abort = true
            }

            reference.runTransaction(object: Transaction.Handler {
                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                    // After disposal, neither success nor error reaches the subscriber.
                    if (abort) return

                    if (committed && currentData != null) {
                        it.onSuccess(currentData)
                    } else {
                        // A commit that did not happen and has no error, such as an abort from
                        // doTransaction, is reported as a generic Error.
                        it.onError(error?.toException() ?: Error("Unknown error"))
                    }
                }

                override fun doTransaction(data: MutableData): Transaction.Result {
                    if (abort) return Transaction.abort()

                    // doTransaction can run more than once, including with fresh server data, so
                    // this check is made again on every run. Returning success with a null value
                    // changes nothing.
                    if (data.value == null) return Transaction.success(data)

                    for (entry in hashMap.entries) {
                        data.child(entry.key).value = entry.value
                    }

                    return Transaction.success(data)
                }
            }, fireLocalEvents)

        }.doOnError {
            CrashHelper.log("ERR: $reference:$hashMap")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Overwrites the value through a transaction instead of a plain write and completes once the
     * commit happens.
     */
    fun transactionSet(reference: DatabaseReference, value: Any?, fireLocalEvents: Boolean): Completable {
        CrashHelper.setCustomKey("last_transactionSet", "$reference:${value?.toString() ?: "null"}")

        return Completable.create {
            var abort = false

            it.setCancellable {
                abort = true
            }

            reference.runTransaction(object: Transaction.Handler {
                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                    if (abort) return

                    if (committed) {
                        it.onComplete()
                    } else {
                        it.onError(error?.toException() ?: Error("Unknown error"))
                    }
                }

                override fun doTransaction(data: MutableData): Transaction.Result {
                    if (abort) return Transaction.abort()

                    // The current value is ignored and always replaced.
                    data.value = value

                    return Transaction.success(data)
                }
            }, fireLocalEvents)

        }.doOnError {
            CrashHelper.log("ERR: $reference:${value?.toString() ?: "null"}")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Runs the caller's transaction function. The Maybe succeeds with the snapshot on commit,
     * completes empty when the transaction did not commit and gave no error, and errors otherwise.
     * Unlike the other transaction helpers, disposal does not stop the transaction, and no custom
     * key is recorded.
     */
    fun runTransaction(reference: DatabaseReference, fireLocalEvents: Boolean, doTransaction: (mutableData: MutableData) -> Transaction.Result): Maybe<DataSnapshot> {
        return Maybe.create<DataSnapshot> {
            reference.runTransaction(object : Transaction.Handler {
                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                    if (committed) {
                        if (currentData != null) {
                            it.onSuccess(currentData)
                        } else {
                            it.onComplete()
                        }
                    } else {
                        if (error != null) {
                            it.onError(error.toException())
                        } else {
                            it.onComplete()
                        }
                    }
                }

                override fun doTransaction(mutableData: MutableData): Transaction.Result {
                    return doTransaction(mutableData)
                }
            }, fireLocalEvents)
        }.doOnError {
            CrashHelper.log("ERR: $reference")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Completion means the server has queued the removal for when this client disconnects, not
     * that the data has been removed.
     */
    fun onDisconnectRemoveValue(reference: DatabaseReference): Completable {
        CrashHelper.setCustomKey("last_onDisconnectRemoveValue", reference.toString())
        return Completable.create {
            reference.onDisconnect().removeValue { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference")
            CrashHelper.recordException(it)
        }
    }

    fun onDisconnectSetValue(reference: DatabaseReference, value: Any?): Completable {
        // Only the reference is recorded here, not the value.
        CrashHelper.setCustomKey("last_onDisconnectSetValue", reference.toString())
        return Completable.create {
            reference.onDisconnect().setValue(value) { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Cancels the on-disconnect operations queued at this location. Completion means the server
     * has accepted the cancel.
     */
    fun onDisconnectCancel(reference: DatabaseReference): Completable {
        CrashHelper.setCustomKey("last_onDisconnectCancel", reference.toString())
        return Completable.create {
            reference.onDisconnect().cancel { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference")
            CrashHelper.recordException(it)
        }
    }

    /**
     * Queues a partial update of the given keys to run on the server when this client disconnects.
     */
    fun onDisconnectUpdateChildValues(reference: DatabaseReference, hashMap: Map<String, Any?>): Completable {
        CrashHelper.setCustomKey("last_onDisconnectUpdateChildValues", "$reference:$hashMap")
        return Completable.create {
            reference.onDisconnect().updateChildren(hashMap) { error, _ ->
                if (error == null)
                    it.onComplete()
                else
                    it.onError(error.toException())
            }
        }.doOnError {
            CrashHelper.log("ERR: $reference:$hashMap")
            CrashHelper.recordException(it)
        }
    }
}
