/*
 * Wraps a FirebasePagingCoordinator in RxJava: starting it becomes an Observable of event lists,
 * bound changes another Observable, and paging requests Completables. Each wrapper builds a
 * listener or PagingRequest per subscription, registers it on the coordinator and forwards its
 * callbacks to the emitter. Disposal undoes the registration, and for start streams it also stops
 * the coordinator.
 */
package com.aldenix.core.fpc

import com.google.firebase.database.DatabaseError
import com.aldenix.core.fpc.FirebasePagingCoordinator.Event
import com.aldenix.core.fpc.FirebasePagingCoordinator.Request
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Defaults copy to true, so each emitted list is a fresh ArrayList.
 */
fun FirebasePagingCoordinator.rxStart(request: Request): Observable<List<Event>> = rxStart(request, true)
fun FirebasePagingCoordinator.rxStart(request: Request, copy: Boolean): Observable<List<Event>> = Observable.create {
    // Checked at subscribe time: if the coordinator already has a current request, the subscriber
    // gets an error and nothing is registered or started.
    if (getCurrentRequest() != null) {
        it.onError(Error("FirebasePagingCoordinator is already started"))
    } else {
        val listener = object : FirebasePagingCoordinator.EventListener {
            override fun onFpcEvents(fpc: FirebasePagingCoordinator, events: List<Event>, qSync: Boolean) {
                // With copy set, the subscriber receives a new ArrayList of the same events rather
                // than the list passed to the listener.
                it.onNext(if (copy) ArrayList(events) else events)
            }

            override fun onFpcError(fpc: FirebasePagingCoordinator, error: DatabaseError) {
                it.onError(error.toException())
            }

            override fun onFpcBoundsChanged(fpc: FirebasePagingCoordinator, lowerBound: Any, upperBound: Any) {
                // ignore
            }
        }
        // The listener is added before start so events raised while starting reach the emitter.
        addListener(listener)
        if (start(request)) {
            // Disposal detaches the listener first, then stops the coordinator, so stopping no
            // longer notifies this subscriber.
            it.setCancellable {
                removeListener(listener)
                stop()
            }
        } else {
            // When start returns false the listener is taken off again and no cancel action is
            // set.
            removeListener(listener)
        }
    }
}

fun FirebasePagingCoordinator.rxStart(request: Request, limit: Int): Observable<List<Event>> = rxStart(request, limit, true)
/**
 * Same flow as the unlimited variant, but starts the coordinator with the given limit.
 */
fun FirebasePagingCoordinator.rxStart(request: Request, limit: Int, copy: Boolean): Observable<List<Event>> = Observable.create {
    if (getCurrentRequest() != null) {
        it.onError(Error("FirebasePagingCoordinator is already started"))
    } else {
        val listener = object : FirebasePagingCoordinator.EventListener {
            override fun onFpcEvents(fpc: FirebasePagingCoordinator, events: List<Event>, qSync: Boolean) {
                it.onNext(if (copy) ArrayList(events) else events)
            }

            override fun onFpcError(fpc: FirebasePagingCoordinator, error: DatabaseError) {
                it.onError(error.toException())
            }

            override fun onFpcBoundsChanged(fpc: FirebasePagingCoordinator, lowerBound: Any, upperBound: Any) {
                // ignore
            }
        }
        addListener(listener)
        if (start(request, limit)) {
            it.setCancellable {
                removeListener(listener)
                stop()
            }
        } else {
            removeListener(listener)
        }
    }
}

/**
 * Don't forget to dispose observer and call `stop`
 */
fun FirebasePagingCoordinator.rxBoundsChanged(): Observable<Pair<Any, Any>> = Observable.create {
    val listener = object : FirebasePagingCoordinator.EventListener {
        override fun onFpcEvents(fpc: FirebasePagingCoordinator, events: List<Event>, qSync: Boolean) {
            // ignore
        }

        override fun onFpcError(fpc: FirebasePagingCoordinator, error: DatabaseError) {
            // ignore
        }

        override fun onFpcBoundsChanged(fpc: FirebasePagingCoordinator, lowerBound: Any, upperBound: Any) {
            it.onNext(Pair(lowerBound, upperBound))
        }
    }
    addListener(listener)
    // Disposal only removes the listener; it does not stop the coordinator, which the caller must
    // do.
    it.setCancellable {
        removeListener(listener)
    }
}

fun FirebasePagingCoordinator.rxAddPageLimit(limit: Int): Completable = Completable.create {
    val paging = object : FirebasePagingCoordinator.PagingRequest(limit) {
        override fun onPagingCanceled() {
            // A canceled paging request surfaces as an error with no message.
            it.onError(Error())
        }

        override fun onPagingCompleted() {
            it.onComplete()
        }
    }
    this.paging(paging)
    // Disposing before completion cancels this paging request on the coordinator.
    it.setCancellable {
        this.cancelPaging(paging)
    }
}

fun FirebasePagingCoordinator.rxAddPageOffset(offset: Any): Completable = Completable.create {
    val paging = object : FirebasePagingCoordinator.PagingRequest(offset) {
        override fun onPagingCanceled() {
            it.onError(Error())
        }

        override fun onPagingCompleted() {
            it.onComplete()
        }
    }
    this.paging(paging)
    it.setCancellable {
        this.cancelPaging(paging)
    }
}
