/*
 * Keeps a monitored collection in step with a FirebasePagingCoordinator. It first publishes
 * locally stored entries, then reconciles them against the coordinator's remote events. bind loads
 * locals through processLocals, starts the coordinator and feeds its events to processRemotes,
 * while a bound-change subscription runs checkBounds to drop locals outside the remote range.
 * localEntries and the bound fields are shared across these steps. paging works only after bind
 * sets readyToPaging, and pause or rebind reset that state.
 */
package com.aldenix.core.fpc.monitor

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.fpc.FirebasePagingCoordinator
import com.aldenix.core.fpc.rxAddPageLimit
import com.aldenix.core.fpc.rxAddPageOffset
import com.aldenix.core.fpc.rxBoundsChanged
import com.aldenix.core.fpc.rxStart
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.executor.MonitorExecutor
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

open class FPCMonitor<K, T>(key: K): CollectionMonitor<K, String, T>(key = key) {

    /**
     * Non-null while a page request runs; paging disposes it before starting another.
     */
    private var pagingDisposable: Disposable? = null

    /**
     * Locals already published but not yet matched by a remote snapshot; a matching update or
     * remove event takes the entry out.
     */
    protected val localEntries = hashMapOf<String, T>()
    /**
     * Smallest bound among published locals, or null if none had one; paging starts the next local
     * page from it.
     */
    protected var localLowerBound: Any? = null
    /**
     * Smallest non-open bound reported through checkBounds.
     */
    protected var remoteLowerBound: Any? = null
    /**
     * localLowerBound as it stood after the last local page load, so an unchanged bound does not
     * reload the same page.
     */
    protected var lastPagingBound: Any? = null
    protected var fpc: FirebasePagingCoordinator? = null
    /**
     * Set only when bind started the coordinator with a limit and a paging-capable request.
     */
    protected var readyToPaging: Boolean = false

    /**
     * Maps a local key to the key the coordinator tracks, so fpc.contains can tell whether the
     * remote side holds the entry.
     */
    open fun snapshotKeyForLocal(key: String, entry: T): String = key
    /**
     * Each triple's Boolean picks CREATED (true) or UPDATED (false) in processRemotes; the empty
     * default emits nothing.
     */
    open fun mapSnapshots(snapshots: List<DataSnapshot>): Observable<List<Triple<String, T, Boolean>>> = Observable.empty()
    /**
     * Only entries this emits get REMOVED events.
     */
    open fun removeLocals(entries: List<Pair<String, T>>): Observable<List<Pair<String, T>>> = Observable.just(entries)

    open fun onRemoteBoundUpdated(bound: Any) {}
    open fun onLocalBoundUpdated(bound: Any) {}
    open fun onRemotes() {}
    open fun onPaging(error: Throwable?) {}

    /**
     * A null bound keeps the entry out of localLowerBound, and checkBounds drops it whenever the
     * coordinator lacks its key.
     */
    open fun boundFor(entry: T): Any? = null
    /**
     * With the null default, the check against the event's non-null hash always differs, so every
     * matched snapshot is remapped.
     */
    open fun hashFor(entry: T): String? = null

    open fun getLocal(): Observable<List<Pair<String, T>>> = Observable.empty()
    /**
     * The default ignores both arguments and reloads getLocal.
     */
    open fun getLocalExt(upperBound: Any?, limit: Int?): Observable<List<Pair<String, T>>> = getLocal()

    open fun processRemotesUpdate(snapshot: DataSnapshot, hash: String, snapshots: MutableList<DataSnapshot>, removes: MutableList<Pair<String, T>>) {
        val key = snapshot.key
        if (key != null) {
            // Removed even when hashes match: from here the entry is left to remote events, and
            // checkBounds no longer drops it.
            val localEntry = localEntries.remove(key)
            // Only new keys or changed content reach mapSnapshots; an equal hash yields no event.
            if (localEntry == null || hashFor(localEntry) != hash) {
                snapshots.add(snapshot)
            }
        }
    }

    open fun processRemotesRemove(key: String, removes: MutableList<Pair<String, T>>) {
        // Falls back to the monitor's stored record; if neither exists, no REMOVED event is made.
        val localEntry = localEntries.remove(key) ?: getStoredById(key)?.value
        if (localEntry != null) {
            removes.add(key to localEntry)
        }
    }

    @Synchronized
    internal fun processLocals(vals: List<Pair<String, T>>) {
        val fpc = this@FPCMonitor.fpc ?: return
        var updated = false
        // Keys the coordinator already holds are skipped, since remote events supply them.
        vals.forEach { pair ->
            if ( ! fpc.contains(snapshotKeyForLocal(pair.first, pair.second))) {
                localEntries[pair.first] = pair.second
                push(Monitor.Event(Monitor.EventType.UPDATED, Record(pair.first, pair.second)))
                // Example: with localLowerBound 10, a bound of 5 sets updated and becomes the
                // minimum, while 12 is replaced by 10 so the minimum stays.
                var bound: Any? = boundFor(pair.second)
                if (bound != null) {
                    // Keep the smallest bound seen so far
                    localLowerBound?.let { lower ->
                        if (FirebasePagingCoordinator.comparator.compare(bound!!, lower) < 0) {
                            updated = true
                        } else {
                            bound = lower
                        }
                    } ?: run {
                        updated = true
                    }
                    localLowerBound = bound
                }
            }
        }
        // Fires once per call, after the whole list, and only when the minimum moved.
        if (updated && localLowerBound != null) {
            onLocalBoundUpdated(localLowerBound!!)
        }
    }

    @Synchronized
    internal fun processRemotes(events: List<FirebasePagingCoordinator.Event>): Observable<Int> {
        // Snapshots and removals are gathered first so each passes through its hook as one batch.
        val snapshots = mutableListOf<DataSnapshot>()
        val removes = mutableListOf<Pair<String, T>>()
        events.forEach { event ->
            when(event.type) {
                FirebasePagingCoordinator.EventType.INITIAL,
                FirebasePagingCoordinator.EventType.ADDED,
                FirebasePagingCoordinator.EventType.CHANGED -> {
                    // These event types must carry a snapshot, or this throws.
                    processRemotesUpdate(event.snapshot!!, event.hash, snapshots, removes)
                }
                FirebasePagingCoordinator.EventType.REMOVED -> {
                    processRemotesRemove(event.key, removes)
                }
            }
        }

        // The pushes inside map run only when the returned Observable is subscribed, after READY
        // below.
        val r = if (snapshots.isNotEmpty()) {
            mapSnapshots(snapshots)
                    .map { mapped ->
                        mapped.forEach {
                            if (it.third) {
                                push(Monitor.Event(Monitor.EventType.CREATED, Record(it.first, it.second)))
                            } else {
                                push(Monitor.Event(Monitor.EventType.UPDATED, Record(it.first, it.second)))
                            }
                        }
                        0
                    }
        } else {
            Observable.empty<Int>()
        }

        val rr = if (removes.isNotEmpty()) {
            removeLocals(removes)
                    .map { mapped ->
                        mapped.forEach {
                            push(Monitor.Event(Monitor.EventType.REMOVED, Record(it.first, it.second)))
                        }
                        0
                    }
        } else {
            Observable.empty<Int>()
        }

        // Runs synchronously, before any mapped batch is pushed.
        onRemotes()
        pushStateEvent(Monitor.StateEvent.READY)

        // With both sides empty this completes at once without emitting.
        return Observable.merge(r, rr)
    }

    @Synchronized
    private fun checkBounds(bounds: Pair<Any, Any>): Observable<Int> {
        val fpc = this@FPCMonitor.fpc ?: return Observable.empty<Int>()
        val remotes = mutableListOf<Pair<String, T>>()

        val localBound = bounds.first
        // Identity check against the open-bound marker; an open bound leaves remoteLowerBound
        // alone and makes every uncovered local removable.
        val isOpenBound = localBound === FirebasePagingCoordinator.OPEN_BOUND
        if ( ! isOpenBound) {
            // remoteLowerBound only moves down; the hook fires for the first bound and each lower
            // one.
            remoteLowerBound?.let { lower ->
                if (FirebasePagingCoordinator.comparator.compare(localBound, lower) < 0) {
                    onRemoteBoundUpdated(localBound)
                    remoteLowerBound = localBound
                }
            } ?: run {
                onRemoteBoundUpdated(localBound)
                remoteLowerBound = localBound
            }
        }

        // Drop local entries that are neither loaded remotely nor inside the remote bound
        localEntries.forEach {
            val snapshotKey = snapshotKeyForLocal(it.key, it.value)
            val entryBound = boundFor(it.value)
            if (! fpc.contains(snapshotKey)) {
                // Example: with localBound 50, an entry bound 70 compares higher and is dropped,
                // while one at 30 is kept.
                if (entryBound == null || isOpenBound || FirebasePagingCoordinator.comparator.compare(localBound, entryBound) < 0) {
                    remotes.add(it.key to it.value)
                }
            }
        }

        // Removed after the loop because changing a HashMap while iterating it throws
        // ConcurrentModificationException.
        remotes.forEach {
            localEntries.remove(it.first)
        }


        // The entries are already out of localEntries even if removeLocals leaves some out.
        return if (remotes.isNotEmpty()) {
            removeLocals(remotes)
                    .map { mapped ->
                        mapped.forEach {
                            push(Monitor.Event(Monitor.EventType.REMOVED, Record(it.first, it.second)))
                        }
                        0
                    }
        } else {
            Observable.empty<Int>()
        }
    }

    fun bind(fpc: FirebasePagingCoordinator, request: FirebasePagingCoordinator.Request) {
        bind(fpc, request, null)
    }

    fun bind(fpc: FirebasePagingCoordinator, request: FirebasePagingCoordinator.Request, limit: Int?) {
        this.fpc = fpc

        // Errors from one check are swallowed so the bound subscription keeps running.
        val disposable = fpc.rxBoundsChanged()
                .observeOn(MonitorExecutor.getScheduler())
                .flatMap { checkBounds(it).onErrorResumeNext(Observable.empty<Int>()) }
                .subscribe({}, {})

        disposable.addTo(compositeDisposable)

        // Locals are published before the coordinator starts, and remote events are reconciled
        // afterwards against localEntries.
        val fpcDisposable = Observable.just(0)
                .observeOn(MonitorExecutor.getScheduler())
                .flatMap {  getLocalExt(null, limit)
                                .flatMap {
                                    processLocals(it)

                                    // The only place readyToPaging becomes true.
                                    if (limit != null && request.supportsPaging()) {
                                        readyToPaging = true
                                        fpc.rxStart(request, limit, false)
                                    } else {
                                        readyToPaging = false
                                        fpc.rxStart(request, false)
                                    }
                                }
                                .flatMap { remotes ->
                                    processRemotes(remotes)
                                }
                }
                .subscribe({}, { e ->
                    // Retry after a delay while still resumed
                    Observable.just(0)
                              .delay(5, TimeUnit.SECONDS, MonitorExecutor.getScheduler())
                              .subscribe {
                                  // Retries only while resumed; rebind resets state and binds
                                  // again.
                                  if (state == Monitor.State.RESUMED) {
                                      rebind(request, limit, e)
                                  }
                              }
                              .addTo(compositeDisposable)
                })

        fpcDisposable.addTo(compositeDisposable)
    }

    @Synchronized
    fun isPaging(): Boolean = pagingDisposable != null

    @Synchronized
    fun paging(size: Int): Boolean {
        // A new call cancels any running page request.
        pagingDisposable?.dispose()
        pagingDisposable = null

        val fpc = this@FPCMonitor.fpc ?: return false
        if ( ! readyToPaging) {
            return false
        }

        // If the bound has not moved since the last local page, only the remote limit grows.
        if (localLowerBound != null && localLowerBound != lastPagingBound) {
            val startBound = localLowerBound!!

            pagingDisposable = Observable.just(0)
                    .observeOn(MonitorExecutor.getScheduler())
                    .flatMapCompletable {
                        getLocalExt(startBound, size)
                                .flatMapCompletable {
                                    processLocals(it)

                                    // Read after processLocals, which may have lowered it.
                                    val lowerBound = localLowerBound
                                    lastPagingBound = lowerBound

                                    // Example: an empty page below bound 100 leaves both
                                    // localLowerBound and lastPagingBound at 100, so the next call
                                    // takes the limit-only branch.
                                    if (it.isEmpty()) {
                                        fpc.rxAddPageLimit(size)
                                    } else if (lowerBound != null) {
                                        // The remote page continues from the lowest local bound
                                        // now published.
                                        fpc.rxAddPageOffset(lowerBound)
                                    } else {
                                        fpc.rxAddPageLimit(size)
                                    }
                                }

                    }.subscribe(
                            {
                                pagingDisposable = null
                                onPaging(null)
                            },
                            {
                                pagingDisposable = null
                                onPaging(it)
                            }
                    )
        } else {
            pagingDisposable = Observable.just(0)
                    .observeOn(MonitorExecutor.getScheduler())
                    .flatMapCompletable {
                        fpc.rxAddPageLimit(size)
                    }.subscribe(
                            {
                                pagingDisposable = null
                                onPaging(null)

                            },
                            {
                                pagingDisposable = null
                                onPaging(it)
                            }
                    )
        }

        // true means a request started; its outcome arrives through onPaging.
        return true
    }

    override fun pause() {
        super.pause()

        // Clears tracked state so the next bind starts empty.
        localEntries.clear()
        localLowerBound = null
        remoteLowerBound = null
        lastPagingBound = null
        readyToPaging = false

        pagingDisposable?.dispose()
        pagingDisposable = null
    }

    /**
     * Resets the same state as pause and binds again with the stored coordinator; without one it
     * does nothing.
     */
    @Synchronized
    open fun rebind(request: FirebasePagingCoordinator.Request, limit: Int?, err: Throwable) {
        localEntries.clear()
        localLowerBound = null
        remoteLowerBound = null
        lastPagingBound = null
        readyToPaging = false
        pagingDisposable?.dispose()
        pagingDisposable = null

        fpc?.let { fpcSafe ->
            bind(fpcSafe, request, limit)
        }
    }

    /**
     * Resuming reports WAITING; READY is pushed once processRemotes runs.
     */
    override fun resumeStateEvent(): Monitor.StateEvent = Monitor.StateEvent.WAITING
}
