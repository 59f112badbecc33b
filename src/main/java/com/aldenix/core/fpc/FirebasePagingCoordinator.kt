/*
 * Merges the results of several Firebase value listeners over one base query into a single keyed
 * set, and turns each snapshot into INITIAL, ADDED, CHANGED or REMOVED events for registered
 * listeners. start opens the first listener. Every snapshot goes through onQueryDataChange, which
 * may hand it to a serial worker, and then to onQueryDataChangeInternal. That method compares the
 * snapshot with the listener's own index, updates the shared index and indexCount, emits events,
 * and may start a closed query over a filled limited range. Closed results widen lowerBound and
 * upperBound, which lets checkPaging open the next page below lowerBound. State is guarded by the
 * object's lock, paging needs a prior start, and stop resets everything.
 */
package com.aldenix.core.fpc

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor

/**
 * Firebase Paging.
 *
 * Класс реализует пейджинг поверх Firebase Realtime Database.
 * Данные получаются через QueryListener (обертка над обычным Firebase Query).
 * При этом запросы подразделяются на следующие типы:
 * 1) открытый (open) - запрос без ограничений или с одной границей (lower/upper boundary).
 * 2) закрытый (closed) - запрос с обоими ограничениями (lower/upper boundary). Их может быть много.
 * 3) с лимитом (limited) - запрос с количеством элементов (limit).
 *
 * По результатам закрытых запросов формируются общие границы загруженного диапазона:
 * 1) нижняя граница (lowerBound) - наименьшее значение базовой сортировки;
 * 2) верхняя граница (upperBound) - наибольшее значение базовой сортировки.
 *
 * Для каждой записи хранится значение базовой сортировки (Request.base) и hash. Слушатели получают
 * события INITIAL/ADDED/CHANGED/REMOVED, сигнал синхронизации запроса и изменения границ.
 */
class FirebasePagingCoordinator(private val executor: ThreadPoolExecutor? = null)
{

    /**
     * OPEN_BOUND is passed to onFpcBoundsChanged in place of a real base when that side has no
     * limit. DEFAULT_BOUND carries the same string. The comparator is used for every base
     * comparison here, including inside QueryListener.
     */
    companion object
    {

        /** Открытая граница. */
        const val OPEN_BOUND = "OPEN_BOUND"

        /** Граница по умолчанию. */
        const val DEFAULT_BOUND = "OPEN_BOUND"

        /** Компаратор. */
        val comparator = FbLikeComparator()

    }

    /**
     * Запрос пейджинга.
     * @property[limit] Количество запрашиваемых данных, является несущественым если указан offset.
     * Если указан offset, то запрашивается диапазон между Base(offset) и границей запроса.
     * @property[offset] Base, до которого нужно добить данные.
     */
    open class PagingRequest private constructor(
            val limit: Int?,
            val offset: Any?
            )
    {

        /**
         * Exactly one of limit and offset is set, because the two-argument constructor is private.
         * checkPaging looks at offset first.
         */
        constructor(limit: Int) : this(limit, null)
        constructor(offset: Any) : this(null, offset)

        /** Вызывается когда пейджинг успешно выполнен. */
        open fun onPagingCompleted() {}

        /** Вызывается когда пейджинг не удалось выполнить. */
        open fun onPagingCanceled() {}

    }

    /**
     * All three callbacks run while the coordinator's lock is held, on the worker thread when an
     * executor was given. Bounds arguments are either real bases or OPEN_BOUND.
     */
    interface EventListener
    {
        // qSync is true for the first snapshot after start and for the first answer of a page
        // query, even when events is empty.
        fun onFpcEvents(fpc: FirebasePagingCoordinator, events: List<Event>, qSync: Boolean)
        fun onFpcError(fpc: FirebasePagingCoordinator, error: DatabaseError)
        fun onFpcBoundsChanged(fpc: FirebasePagingCoordinator, lowerBound: Any, upperBound: Any)
    }

    enum class EventType
    {
        INITIAL, ADDED, CHANGED, REMOVED
    }

    /**
     * key is taken from the snapshot, except for REMOVED events, which carry no snapshot. Those
     * get the base and hash last stored for the key.
     */
    class Event private constructor(
            val type: EventType,
            val key: String,
            val snapshot: DataSnapshot?,
            val base: Any,
            val hash: String
    )
    {
        companion object {
            /**
             * The snapshot key is asserted non-null here. onQueryDataChangeInternal only passes
             * items whose key it has already checked.
             */
            fun createInitialEvent(snapshot: DataSnapshot, base: Any, hash: String): Event { return Event(EventType.INITIAL, snapshot.key!!, snapshot, base, hash) }
            fun createAddedEvent(snapshot: DataSnapshot, base: Any, hash: String): Event { return Event(EventType.ADDED, snapshot.key!!, snapshot, base, hash) }
            fun createChangedEvent(snapshot: DataSnapshot, base: Any, hash: String): Event { return Event(EventType.CHANGED, snapshot.key!!, snapshot, base, hash) }
            fun createRemovedEvent(key: String, base: Any, hash: String): Event { return Event(EventType.REMOVED, key, null, base, hash) }
        }
    }

    /**
     * Запрос.
     * @property[reference] Ссылка запроса.
     */
    abstract class Request private constructor(val reference: DatabaseReference)
    {
        /**
         * Uses every default, so its base is the record key, its query is the bare reference and
         * it cannot page. Only start(request) without a limit accepts it.
         */
        class None(reference: DatabaseReference) : Request(reference)

        /**
         * Запрос с сортировкой по сортировочному ключу.
         */
        class KeySort(reference: DatabaseReference) : Request(reference)
        {
            /**
             * The base stays the key, matching orderByKey, so the startAt and endAt values built
             * from bases follow the query's own order.
             */
            override fun query(): Query { return reference.orderByKey() }
            override fun supportsPaging(): Boolean { return true }
        }

        /**
         * Запрос с сортировкой по дочернему полю.
         */
        class ChildSort(reference: DatabaseReference, val child: String) : Request(reference)
        {
            override fun query(): Query { return reference.orderByChild(child) }
            /**
             * Records without this child give a null base and are skipped during snapshot
             * processing.
             */
            override fun base(snapshot: DataSnapshot): Any? { return snapshot.child(child).value }
            override fun supportsPaging(): Boolean { return true }
        }

        /**
         * Запрос на равенство дочернего поля.
         */
        class ChildEqual(reference: DatabaseReference, val child: String, val value: Any?) : Request(reference)
        {
            /**
             * No paging support, so start(request, limit) returns false for it.
             */
            override fun query(): Query { return reference.orderByChild(child).equalTo(value) }
        }

        /**
         * Запрос диапозона значений дочернего поля .
         */
        class ChildInRange(reference: DatabaseReference, val child: String, val start: Any?, val end: Any?) : Request(reference)
        {
            /**
             * Also has no paging support, so it is only started without a limit.
             */
            override fun query(): Query { return reference.orderByChild(child).startAt(start).endAt(end) }
        }

        /** Значение базовой сортировки записи. */
        open fun base(snapshot: DataSnapshot) : Any? { return snapshot.key }

        /** Внутренний запрос. */
        open fun query() : Query { return reference }

        /** Поддерживает ли запрос пейджинг. */
        open fun supportsPaging() : Boolean { return false }
    }

    /**
     * A Worker runs its scheduled tasks one at a time, in the order they were scheduled, on the
     * given executor.
     */
    private val worker = executor?.let { Schedulers.from(it).createWorker() }
    /**
     * Listeners lacking one or both bounds: the initial one and the page queries started by limit.
     */
    private val openQueryList = ArrayList<QueryListener>()
    /**
     * Listeners with both bounds, whose snapshots are the only source of lowerBound and
     * upperBound.
     */
    private val closedQueryList = ArrayList<QueryListener>()
    private val listeners = ArrayList<EventListener>()
    /**
     * Merged view of key to (base, hash) over all listeners. It is concurrent because contains
     * reads it without the lock.
     */
    private var index = ConcurrentHashMap<String, Pair<Any, String>>()
    /**
     * Number of listeners whose own index holds the key. Example: a key held by two listeners has
     * count 2. When one of them drops it the count becomes 1 and no REMOVED event is sent.
     */
    private var indexCount = HashMap<String, Int>()
    /**
     * Scratch set filled with a listener's previous keys. Keys seen in the new snapshot are taken
     * out, so what is left has disappeared.
     */
    private val oldKeys = HashSet<String>()
    /**
     * Scratch list of the events from one snapshot, emptied after each emit.
     */
    private val tempEvents = ArrayList<Event>()
    private var startedRequest: Request? = null
    /**
     * True from start until the first snapshot from any listener. It makes new keys INITIAL and
     * forces qSync for that snapshot.
     */
    private var isInitializing = false
    private var isPaging = false
    /**
     * Set only by start with a limit. paging requests are cancelled while it is false.
     */
    private var isPagingAllowed = false
    /**
     * Smallest and largest base seen in closed-query snapshots. They are only widened, and reset
     * only by stop.
     */
    private var lowerBound: Any? = null
    private var upperBound: Any? = null
    /**
     * True when a limited query came back short, meaning nothing remains below the loaded range.
     */
    private var lowerIsOpen = false
    /**
     * The pending page request, the listener loading it, and the lowerBound at the moment that
     * listener was launched.
     */
    private var pagingRequest: PagingRequest? = null
    private var pagingListener: QueryListener? = null
    private var prevPagingBound: Any? = null

    private fun onQueryDataChange(listener: QueryListener, snapshot: DataSnapshot)
    {
        // With an executor, database callbacks are moved off the Firebase callback thread, one at
        // a time and in the order Firebase delivered them. The Internal methods are @Synchronized,
        // so the coordinator's state is guarded on either path.
        if (worker != null) {
            worker.schedule { onQueryDataChangeInternal(listener, snapshot) }
        } else {
            onQueryDataChangeInternal(listener, snapshot)
        }
    }

    /**
     * Errors use the same worker as snapshots, so they stay in order with the data callbacks.
     */
    private fun onQueryCancelled(listener: QueryListener, error: DatabaseError)
    {
        if (worker != null) {
            worker.schedule { onQueryCancelledInternal(listener, error) }
        } else {
            onQueryCancelledInternal(listener, error)
        }
    }

    /**
     * Applies one listener's snapshot to the per-listener and merged indexes. It then settles
     * paging state, emits events, may start a closed query, and reports bounds changes.
     */
    @Synchronized
    private fun onQueryDataChangeInternal(query: QueryListener, snapshot: DataSnapshot)
    {
        // Callbacks already queued when stop ran find no request and are dropped.
        val request = startedRequest
        if (request == null) {
            return
        }
        val isClosed = query.isClosed()
        var newLowerBound: Any? = null
        var newUpperBound: Any? = null
        var closedLowerBound: Any? = null
        var closedUpperBound: Any? = null
        var newBoundarySet = false
        // Seeded with every key this listener held before. Keys present in the snapshot are
        // removed in the loop, so any item skipped below for a null key, base or hash counts as
        // removed.
        oldKeys.addAll(query.index.keys)
        for (item in snapshot.children)
        {
            val key = item.key
            if (key == null) {
                continue
            }
            val base = request.base(item)
            if (base == null) {
                continue
            }
            val hash = getHash(item)
            if (hash.isNullOrEmpty()) {
                continue
            }
            // For closed listeners, the minimum and maximum base over all items become candidates
            // to widen the merged bounds.
            if (isClosed)
            {
                if (closedLowerBound != null) {
                    if (comparator.compare(base, closedLowerBound) < 0) { closedLowerBound = base }
                } else {
                    closedLowerBound = base
                }
                if (closedUpperBound != null) {
                    if (comparator.compare(base, closedUpperBound) > 0) { closedUpperBound = base }
                } else {
                    closedUpperBound = base
                }
            }
            // newLowerBound is the smallest base strictly above the listener's own lower bound,
            // and newUpperBound is the largest base strictly below its upper bound. Example: a
            // page query ending at 50 with bases 30, 40, 50 gives 30 and 40, leaving out the
            // overlapping 50.
            if ((query.lowerBound == null) || comparator.compare(base, query.lowerBound) > 0) {
                if (newLowerBound != null) {
                    if (comparator.compare(base, newLowerBound) < 0) { newLowerBound = base }
                } else {
                    newLowerBound = base
                }
            }
            if ((query.upperBound == null) || comparator.compare(base, query.upperBound) < 0) {
                if (newUpperBound != null) {
                    if (comparator.compare(base, newUpperBound) > 0) { newUpperBound = base }
                } else {
                    newUpperBound = base
                }
            }
            oldKeys.remove(key)
            val info = query.index[key]
            // Already held by this listener. A CHANGED event is sent only if the hash also differs
            // from the merged index, so a change already reported by another listener is not
            // repeated. The count is not touched.
            if (info != null)
            {
                if (info.second != hash) {
                    query.index[key] = Pair(base, hash)
                    if (index[key]?.second != hash) {
                        index[key] = Pair(base, hash)
                        tempEvents.add(Event.createChangedEvent(item, base, hash))
                    }
                }
            }
            else
            {
                // New to this listener. If another listener already holds the key, only the count
                // rises. Otherwise this is the first holder, and the event is INITIAL during
                // initialization and ADDED after it.
                query.index[key] = Pair(base, hash)
                index[key] = Pair(base, hash)
                val count = indexCount[key]
                if (count != null) {
                    indexCount[key] = count + 1
                } else {
                    if (isInitializing) {
                        tempEvents.add(Event.createInitialEvent(item, base, hash))
                    } else {
                        tempEvents.add(Event.createAddedEvent(item, base, hash))
                    }
                    indexCount[key] = 1
                }
            }
        }
        // Keys gone from this snapshot lower the count. Only the last holder letting go removes
        // the key from the merged index and emits REMOVED, using this listener's stored base and
        // hash.
        for (key in oldKeys)
        {
            val info = query.index.remove(key)
            if (info != null)
            {
                val count = indexCount[key]
                if (count != null) {
                    if (count > 1) {
                        indexCount[key] = count - 1
                    } else {
                        index.remove(key)
                        indexCount.remove(key)
                        tempEvents.add(Event.createRemovedEvent(key, info.first, info.second))
                    }
                }
            }
        }
        // The first snapshot after start is a sync point. So is the page listener's first answer,
        // which completes the paging request before events are emitted.
        var isQuerySync = isInitializing
        isInitializing = false
        if (query == pagingListener)
        {
            // Clearing the page listener lets checkPaging launch another page later. The listener
            // itself stays registered in its list.
            pagingListener = null
            pagingRequest?.let {
                pagingRequest = null
                it.onPagingCompleted()
            }
            isPaging = false
            isQuerySync = true
        }
        // Изменились данные или тригер сигнала инициализации.
        emitEvents(tempEvents, isQuerySync)
        // Listeners receive this same list object, which is emptied right after their callbacks
        // return.
        oldKeys.clear()
        tempEvents.clear()
        // A listener is full when it returned at least limit items, and a listener without a limit
        // counts as full. Example: limit 20 with 13 items is not full.
        val isFull = if (query.limit != null) {
            query.index.size >= query.limit!!
        } else {
            true
        }
        // A short limited result means everything below was loaded. lowerIsOpen then becomes true
        // if there is no lowerBound yet, no item, or items reaching lowerBound or below. The
        // returned flag is true only when that state flips, so bounds are reported only on change.
        val isLowerIsOpen = if (query.isLimited()) {
            val oldLowerIsOpen = lowerIsOpen
            lowerIsOpen = if (!isFull) {
                (lowerBound == null) ||
                        (newLowerBound == null) || ((comparator.compare(newLowerBound, lowerBound)) <= 0)
            } else {
                false
            }
            oldLowerIsOpen != lowerIsOpen
        }
        else
        {
            false
        }
        // Если запрос с лимитом заполнен, то загрузим его диапазон закрытым запросом.
        if (query.isLimited() && !query.isClosed() && isFull && request.supportsPaging() && newLowerBound != null && newUpperBound != null) {
            var ckeckClosed = false
            for (qq in closedQueryList) {
                val landed = ckeckClosed || qq.intersects(newLowerBound) || qq.intersects(newUpperBound)
                if (landed) {
                    ckeckClosed = true
                    break
                }
            }
            if (!ckeckClosed) {
                closedQueryList.add(QueryListener(this, request, newLowerBound, newUpperBound).apply {start()})
            }
        }
        // Closed results can only widen the merged bounds. Any widening reruns checkPaging, since
        // a waiting page may now start, and reports the bounds, with the lower one as OPEN_BOUND
        // when lowerIsOpen.
        if (isClosed) {
            if (closedLowerBound != null) {
                if (lowerBound != null) {
                    if (comparator.compare(closedLowerBound, lowerBound) < 0) {
                        newBoundarySet = true
                        lowerBound = closedLowerBound
                    }
                } else {
                    newBoundarySet = true
                    lowerBound = closedLowerBound
                }
            }
            if (closedUpperBound != null) {
                if (upperBound != null) {
                    if (comparator.compare(closedUpperBound, upperBound) > 0) {
                        newBoundarySet = true
                        upperBound = closedUpperBound
                    }
                } else {
                    newBoundarySet = true
                    upperBound = closedUpperBound
                }
            }
            if (newBoundarySet) {
                checkPaging()
                val lb = lowerBound
                val ub = upperBound
                if (lb != null && ub != null) {
                    listeners.forEach { l -> l.onFpcBoundsChanged(this, if (lowerIsOpen) OPEN_BOUND else lb, ub) }
                }
            }
        } else if (query.isFull()) {
            listeners.forEach { l -> l.onFpcBoundsChanged(this, OPEN_BOUND, OPEN_BOUND) }
        } else if (query.isLimited() && !isFull && isLowerIsOpen) {
            val lb = lowerBound
            val ub = upperBound
            listeners.forEach { l -> l.onFpcBoundsChanged(this, if (lowerIsOpen || lb == null) OPEN_BOUND else lb, ub ?: OPEN_BOUND) }
        }
    }

    private fun emitEvents(events: List<Event>, isQuerySync: Boolean)
    {
        // Listeners are called when there are events, or with an empty list when a sync must still
        // be signalled.
        if (isQuerySync || !events.isEmpty()) {
            listeners.forEach { l -> l.onFpcEvents(this, events, isQuerySync) }
        }
    }

    /**
     * Starts at most one page query at a time, always below lowerBound. Without a lowerBound it
     * waits, leaving the request pending until a closed snapshot sets one.
     */
    @Synchronized
    private fun checkPaging()
    {
        val request = startedRequest ?: return
        if (pagingListener != null) {
            return
        }
        val lb = lowerBound ?: return
        pagingRequest?.let {
            val psv = prevPagingBound
            // The request stays pending without a new query until lowerBound moves.
            if (psv != null && comparator.compare(psv, lb) == 0) {
                // Пред итерация не изменила границ - значит она не нашла данных.
                return
            }
            val limit = it.limit
            val offset = it.offset
            var listener: QueryListener? = null
            // By offset, the closed range from offset to lowerBound is loaded. Example: lowerBound
            // 50 and offset 30 start a 30 to 50 query, while offset 60 completes at once because
            // that range is already covered.
            if (offset != null) {
                if (comparator.compare(offset, lb) >= 0) {
                    pagingRequest = null
                    it.onPagingCompleted()
                    return
                }
                listener = QueryListener(this, request, offset, lb).apply { start() }
                closedQueryList.add(listener)
            } else if (limit != null) {
                // By limit, endAt(lowerBound) with limitToLast(limit + 1) is used. endAt includes
                // the record at lowerBound, which is already held, so limit 10 fetches 11 rows of
                // which 10 are new.
                listener = QueryListener(this, request, false, lb, limit + 1).apply { start() }
                openQueryList.add(listener)
            }
            if (listener != null) {
                pagingListener = listener
                prevPagingBound = lb
                isPaging = true
            } else {
                pagingRequest = null
                it.onPagingCanceled()
            }
        }
    }

    /**
     * Errors are only forwarded. The listener stays registered and the paging state is unchanged.
     */
    @Synchronized
    private fun onQueryCancelledInternal(query: QueryListener, error: DatabaseError)
    {
        listeners.forEach { l -> l.onFpcError(this, error) }
    }

    /**
     * Cancels the request when not started, when started without a limit, or while a page query is
     * running. A still-pending earlier request is cancelled and replaced.
     */
    @Synchronized
    private fun onAddPageInternal(request: PagingRequest)
    {
        if (startedRequest == null) {
            request.onPagingCanceled()
            return
        }
        if (!isPagingAllowed) {
            request.onPagingCanceled()
            return
        }
        if (pagingListener != null) {
            request.onPagingCanceled()
            return
        }
        pagingRequest?.let {
            pagingRequest = null
            it.onPagingCanceled()
        }
        pagingRequest = request
        checkPaging()
        // Bounds are reported even when no page query started, so the caller sees the current
        // range. They are sent when both bounds are known or the lower side is open.
        val lb = lowerBound
        val ub = upperBound
        if ((lb != null && ub != null) || lowerIsOpen) {
            val lbb = if (lowerIsOpen) OPEN_BOUND else (lb ?: OPEN_BOUND)
            val ubb = ub ?: OPEN_BOUND
            listeners.forEach { l -> l.onFpcBoundsChanged(this, lbb, ubb) }
        }
    }

    /**
     * Only a pending request whose query has not started can be cancelled. Once its query runs, it
     * ends through onPagingCompleted. With an executor, the callback runs there asynchronously
     * instead of under this lock.
     */
    @Synchronized
    fun cancelPaging(request: PagingRequest)
    {
        if (pagingListener != null) {
            return
        }
        pagingRequest?.let {
            if (it === request) {
                pagingRequest = null
                if (executor != null) {
                    executor.execute { it.onPagingCanceled() }
                } else {
                    it.onPagingCanceled()
                }
            }
        }
    }

    /** Есть ли в результирующем наборе данный ключ записи. */
    // Not @Synchronized: monitors ask it under their own lock, which the coordinator's events take
    // under this one; the index is concurrent instead.
    operator fun contains(key: String): Boolean { return index.containsKey(key) }

    /**
     * Returns the stored base and hash for the key, or null when no listener holds it.
     */
    @Synchronized
    operator fun get(key: String): Pair<Any, String>? { return index.get(key) }

    /** Количество записей в результирующем наборе. */
    @Synchronized
    fun size(): Int { return index.size }

    /**
     * With an executor, the request runs on it directly rather than on the worker. Its order
     * relative to queued snapshots is therefore not fixed, but the lock keeps the two from running
     * at the same time.
     */
    fun paging(request: PagingRequest)
    {
        if (executor != null) {
            executor.execute { onAddPageInternal(request) }
        } else {
            onAddPageInternal(request)
        }
    }

    /** Получить текущий запрос. */
    @Synchronized
    fun getCurrentRequest(): Request? { return startedRequest }

    /**
     * Запустить объект.
     * @param[request] Запрос.
     * @return True, если вызов сработал.
     */
    @Synchronized
    fun start(request: Request): Boolean
    {
        // Returns false when already started. The single listener has no limit and no bounds, so
        // it is full and paging stays disabled.
        if (startedRequest != null) {
            return false
        }
        isInitializing = true
        isPagingAllowed = false
        startedRequest = request
        openQueryList.add(QueryListener(this, request, null).apply { start() })
        return true
    }

    /**
     * Запустить объект с пейджингом.
     * @param[request] Запрос.
     * @param[limit] Лимит выборки.
     * @return True, если вызов сработал и request поддерживает пейдж.
     */
    @Synchronized
    fun start(request: Request, limit: Int): Boolean
    {
        // Returns false when already started or when the request cannot page. limitToLast(limit)
        // loads the highest bases first, and pages then extend downward.
        if (startedRequest != null) {
            return false
        }
        if (!request.supportsPaging()) {
            return false
        }
        isInitializing = true
        isPagingAllowed = true
        lowerIsOpen = false
        startedRequest = request
        openQueryList.add(QueryListener(this, request, limit).apply { start() })
        return true
    }

    /** Остановить объект. */
    @Synchronized
    fun stop()
    {
        // Listeners are unregistered first. Callbacks already queued then return early because no
        // request is set. The index is emptied without sending REMOVED events.
        if (startedRequest == null) {
            return
        }
        startedRequest = null
        openQueryList.forEach { q -> q.stop() }
        closedQueryList.forEach { q -> q.stop() }
        index.clear()
        indexCount.clear()
        openQueryList.clear()
        closedQueryList.clear()
        prevPagingBound = null
        pagingListener = null
        isPaging = false
        lowerBound = null
        upperBound = null
        pagingRequest?.let {
            pagingRequest = null
            if (executor != null) {
                executor.execute { it.onPagingCanceled() }
            } else {
                it.onPagingCanceled()
            }
        }
    }

    @Synchronized
    fun addListener(eventListener: EventListener)
    {
        // Adding the same listener twice has no effect.
        if (listeners.contains(eventListener)) {
            return
        }
        listeners.add(eventListener)
    }

    @Synchronized
    fun removeListener(eventListener: EventListener)
    {
        listeners.remove(eventListener)
    }

    /**
     * One Firebase value listener together with its own key to (base, hash) index, which feeds
     * indexCount. It is closed when both bounds are set and limited when limit is set.
     */
    private class QueryListener
    {

        val query: Query
        val upperBound: Any?
        val lowerBound: Any?
        val limit: Int?
        var index: HashMap<String, Pair<Any, String>>
        var isStarted = false
        // The coordinator is held weakly, so Firebase registrations do not keep it reachable.
        var wParent: WeakReference<FirebasePagingCoordinator>
        var valueListener: ValueEventListener? = null

        /**
         * Конструктор для открытой sync.
         */
        constructor(parent: FirebasePagingCoordinator, request: Request, limit: Int?)
        {
            // Open form: no bounds, and with a limit the query is limitToLast over the request's
            // order.
            index = HashMap()
            wParent = WeakReference(parent)
            lowerBound = null
            upperBound = null
            val q = request.query()
            this.query = if (limit != null) { q.limitToLast(limit) ?: request.query() } else { q }
            this.limit = limit
            init()
        }

        /**
         * Конструктор для закрытой sync.
         */
        constructor(parent: FirebasePagingCoordinator, request: Request, lowerBound: Any, upperBound: Any)
        {
            // Closed form: startAt and endAt, both inclusive, over the request's ordering, the key
            // for KeySort and the child value for ChildSort.
            index = HashMap()
            wParent = WeakReference(parent)
            this.lowerBound = lowerBound
            this.upperBound = upperBound
            this.query = request.query().startAt(lowerBound).endAt(upperBound)
            limit = null
            init()
        }

        /**
         * Конструктор для sync с одной границей.
         */
        constructor(parent: FirebasePagingCoordinator, request: Request, isLeft: Boolean, bound: Any, limit: Int?)
        {
            // Single-bound form: isLeft sets a lower bound paired with limitToFirst, otherwise an
            // upper bound paired with limitToLast. checkPaging uses the upper form.
            index = HashMap()
            wParent = WeakReference(parent)
            if (isLeft) {
                this.lowerBound = bound
                this.upperBound = null
                val q = request.query().startAt(bound)
                this.query = if (limit != null) { q.limitToFirst(limit) ?: request.query().startAt(bound) } else { q }
                this.limit = limit
            } else {
                this.lowerBound = null
                this.upperBound = bound
                val q = request.query().endAt(bound)
                this.query = if (limit != null) { q.limitToLast(limit) ?: request.query().endAt(bound) } else { q }
                this.limit = limit
            }
            init()
        }

        // The Firebase callback holds only weak references, so snapshots arriving after this
        // object or its coordinator has been collected are dropped.
        private fun init()
        {
            val self = WeakReference(this)
            valueListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    self.get()?.let {
                        it.wParent.get()?.onQueryDataChange(it, snapshot)
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                    self.get()?.let {
                        it.wParent.get()?.onQueryCancelled(it, error)
                    }
                }
            }
        }

        // start and stop are idempotent through isStarted, so a listener is never added to or
        // removed from the query twice.
        fun start()
        {
            if (isStarted) {
                return
            }
            isStarted = true
            valueListener?.let { query.addValueEventListener(it) }
        }

        fun stop()
        {
            if (!isStarted) {
                return
            }
            isStarted = false
            valueListener?.let { query.removeEventListener(it) }
        }

        // Removes the Firebase registration if this object is collected while still started.
        fun finalize()
        {
            stop()
        }

        fun isClosed() : Boolean { return upperBound != null && lowerBound != null }

        fun isLimited() : Boolean { return limit != null }

        // True only for the listener made by start without a limit.
        fun isFull() : Boolean { return limit == null && upperBound == null && lowerBound == null }

        // Inclusive on both ends and false for non-closed listeners. Example: bounds 10 to 20 give
        // true for 10 and 20 and false for 21.
        fun intersects(base: Any): Boolean { return upperBound != null && lowerBound != null && (comparator.compare(lowerBound, base) <= 0) && (comparator.compare(upperBound, base) >= 0) }

    }

    /**
     * Сравнение как в Firebase.
     */
    class FbLikeComparator : Comparator<Any?>
    {
        /**
         * Ranks null 0, true 1, false 2, numbers 3, strings 4 and anything else 5. Values of
         * different rank are ordered by rank alone.
         */
        private fun compareTypeFb(a: Any?) : Int
        {
            if (a == null) { return 0 }
            if (a is Boolean) {
                return if (a) { 1 } else { 2 }
            }
            if (a is Number) { return 3 }
            if (a is String) { return 4 }
            /* increase compareTypeFb for other classes to emulate array|object */
            return 5
        }

        /**
         * Example: 5 against "a" has ranks 3 and 4, giving a negative result. 2 against 10.5
         * compares 2.0 with 10.5, and a Long 3 equals a Double 3.0. Other types compare by their
         * toString text.
         */
        override fun compare(a: Any?, b: Any?) : Int
        {
            val ta = compareTypeFb(a)
            val tb = compareTypeFb(b)
            if (ta != tb) {
                return ta.compareTo(tb)
            }
            return when (a) {
                null -> {0}
                is Boolean -> {a.compareTo(b as Boolean)}
                is Number -> {a.toDouble().compareTo((b as Number).toDouble())}
                is String -> {a.compareTo(b as String)}
                else -> {a.toString().compareTo("$b")}
            }
        }
    }

}
