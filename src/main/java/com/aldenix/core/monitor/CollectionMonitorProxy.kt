/*
 * Keeps a sorted, filtered list of records fed by one or more monitor event streams, and reports
 * each change to that list as an insert, remove, move, change or full-reload event. Every record
 * received lives in shadowStore under its key, paired with the tag of the source that delivered
 * it. store holds only the records that pass the filter, kept in comparator order so binary search
 * can find them. processEvent updates both collections and emits through a subject, and every
 * position it reports is an index in store. Sources may send batches marked by event tags; when a
 * batch closes, any record of that tag not refreshed during it is dropped.
 */
package com.aldenix.core.monitor

import android.util.Log
import com.aldenix.core.monitor.CollectionMonitor.Record
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.Comparator
import util.GlueList

open class CollectionMonitorProxy<RK : Comparable<RK>, T : Any>(
        comparator: Comparator<in T?>? = null,
        val preprocessor: Preprocessor<RK, T>? = null
) {
    /**
     * PublishSubject delivers each event synchronously on the thread that made the change.
     */
    private val publishSubject: PublishSubject<Event> = PublishSubject.create()
    private var compositeDisposable = CompositeDisposable()

    /**
     * Holds the visible records, filtered and in comparatorWrap order.
     */
    internal val store = GlueList<Record<RK, T>>()
    /**
     * Holds every known record by key with the tag of the source that last delivered it, including
     * records the filter hides.
     */
    private var shadowStore = HashMap<RK, Pair<Record<RK, T>, Any>>()
    /**
     * Maps each source tag with an open batch to the keys refreshed so far; when a tag has no
     * entry, no batch is open and completion does nothing.
     */
    private var updateSet = HashMap<Any, HashSet<RK>>()

    private val keyComparator = KeyComparator<RK, T>()
    /**
     * A given comparator sees only the records' values, possibly null; without one, records sort
     * by key.
     */
    private var comparatorWrap = comparator?.let { c ->
        Comparator<Record<RK, T>> { o1, o2 -> c.compare(o1?.value, o2?.value) }
    } ?: keyComparator

    var filter: Filter<T> = TrueFilter()
        private set

    /**
     * A null filter means accept all, and switching from accept-all to accept-all re-evaluates
     * nothing and emits nothing.
     */
    fun setFilter(nf: Filter<T>?) {
        if (filter is TrueFilter<T> && nf == null)
            return

        val new = nf ?: TrueFilter()
        if (filter is TrueFilter<T> && new is TrueFilter<T>)
            return

        filter = new
        updateFilter()
    }

    /**
     * Re-tests every known record against the current filter. A newly passing record is inserted
     * at its sorted position and a failing one is removed, with one event per change. Records
     * whose value is null are left untouched.
     */
    fun updateFilter() {
        val filter = filter
        shadowStore.forEach { (_, v) ->
            val item = v.first
            val itemPayload = item.value ?: return@forEach

            val pos = searchPos(item, true)
            if (filter.test(itemPayload)) {
                if (pos < 0) {
                    // A negative search result encodes the insertion point, so -pos - 1 decodes
                    // it; for example, pos = -3 gives index 2.
                    val inspos = -pos - 1
                    store.add(inspos, item)
                    emit(Event(
                            type = Event.Type.INSERTED,
                            payload = item.value,
                            arg1 = inspos))
                }
            } else {
                if (pos >= 0) {
                    store.removeAt(pos)
                    emit(Event(
                            type = Event.Type.REMOVED,
                            payload = item.value,
                            arg1 = pos))
                }
            }
        }
    }

    /**
     * The whole list is re-sorted in place, so one DATASET event stands in for per-item moves.
     */
    fun setComparator(comparator: Comparator<in T?>?) {
        comparatorWrap = comparator?.let { c -> Comparator<Record<RK, T>> { o1, o2 -> c.compare(o1?.value, o2?.value) } } ?: keyComparator
        store.sortWith(comparatorWrap)
        emit(Event(Event.Type.DATASET))
    }

    /**
     * Unless preprocess is false, the preprocessor's hooks run just before and just after delivery
     * to subscribers.
     */
    private fun emit(event: Event, preprocess: Boolean = true) {
        if (preprocess) {
            preprocessor?.preEvent(this, event)
        }
        publishSubject.onNext(event)
        if (preprocess) {
            preprocessor?.postEvent(this, event)
        }
    }

    /**
     * Each subscriber first receives a DATASET event so it reads the current list, then receives
     * live changes.
     */
    val eventSource: Observable<Event>
        get() = publishSubject.startWith(Event(
                type = Event.Type.DATASET))

    val eventSourceUi: Observable<Event>
        get() = eventSource.observeOn(AndroidSchedulers.mainThread())

    fun preload(monitor: CollectionMonitor<RK, RK, T>) {
        preload(monitor, 0, null)
    }

    fun preload(monitor: CollectionMonitor<RK, RK, T>, filter: Filter<T>?) {
        preload(monitor, 0, filter)
    }

    fun preload(monitor: CollectionMonitor<RK, RK, T>, tag: Any) {
        preload(monitor, tag, null)
    }

    /**
     * Replays every record the monitor holds as one batch for tag, then closes the batch so that
     * any record of that tag not replayed is removed. Records rejected by the filter are not
     * replayed, so they count as absent. If nothing is replayed and no batch was open, closing
     * removes nothing.
     */
    fun preload(monitor: CollectionMonitor<RK, RK, T>, tag: Any, filter: Filter<T>?) {
        monitor.getStored().forEach {
            if (filter != null && it.value != null && !filter.test(it.value))
                return@forEach
            // Tag 4020 keeps each replayed record inside the batch instead of closing it.
            val ev = Monitor.Event(Monitor.EventType.UPDATED, it).apply { this.tag = 4020 }
            processEvent(ev, tag)
        }
        maybeCompleteUpdated(tag)
    }

    val isEmpty: Boolean
        get() = store.isEmpty()

    fun subscribe(source: Observable<Monitor.Event<Record<RK, T>>>, tag: Any) {
        Log.d("CollectionMonitorProxy", "Subscribe: $this tag:$tag")
        // Opens an empty batch, so the first event that closes it drops every earlier record of
        // this tag not refreshed since subscribing.
        updateSet[tag] = HashSet()
        val disposable = source.subscribe {
            processEvent(it, tag)
        }
        compositeDisposable.add(disposable)
    }

    fun subscribe(source: Observable<Monitor.Event<Record<RK, T>>>) {
        subscribe(source, 0)
    }

    /**
     * Binary search may land on any record that compares equal to needle, so with ensureKey the
     * run of equal records around the hit is scanned for needle's own key. The result is that
     * record's index, or a negative encoded insertion point when the key is not in the run.
     */
    private fun searchPos(needle: Record<RK, T>, ensureKey: Boolean = true): Int {
        val pos = Collections.binarySearch(store, needle, comparatorWrap)
        if (!ensureKey)
            return pos

        if (pos < 0)
            return pos

        for (i in pos until store.size)
            if (store[i].key == needle.key)
                return i
            else if (comparatorWrap.compare(store[i], needle) != 0)
                break


        // Any unequal record met while scanning backward ends the search as not found, with pos
        // encoded as the insertion point.
        for (i in pos - 1 downTo 0) {
            val c = comparatorWrap.compare(store[i], needle)
            when {
                c == 0 -> if (store[i].key == needle.key)
                    return i
                else -> return -1 - pos
            }
        }
        return -1 - pos
    }

    /**
     * Searches with the record currently held in shadowStore, because its value fixes its place in
     * store. Returns null when the key is unknown or the record is filtered out of store.
     */
    private fun indexInStore(key: RK): Int? {
        val item = getItemById(key)
        if (item != null) {
            val pos = searchPos(item)
            if (pos < 0) {
                return null
            }
            return pos
        }
        return null
    }

    private fun removeByKey(key: RK) {
        // Must run before the shadowStore entry is removed, since the lookup reads it; a record
        // the filter hides is dropped without an event.
        val pos = indexInStore(key)
        if (pos != null && pos >= 0) {
            // will not remove anything if there is no such key
            val item = shadowStore.remove(key)?.first
            store.removeAt(pos)
            val ev = Event(
                    type = Event.Type.REMOVED,
                    payload = item?.value,
                    arg1 = pos)
            emit(ev)
        } else {
            shadowStore.remove(key)
        }
    }

    /**
     * Opens a batch for tag on first use, even if subscribe was never called for that tag.
     */
    private fun putUpdatesByTag(tag: Any, key: RK) {
        var s: HashSet<RK>? = updateSet[tag]
        if (s == null) {
            s = HashSet()
            updateSet[tag] = s
        }
        s.add(key)
    }

    private fun maybeCompleteUpdated(tag: Any) {
        val updateSet = updateSet[tag] ?: return
        // The candidates are collected into a new list first, so removeByKey can change
        // shadowStore while they are processed.
        shadowStore.values.filter { it.second == tag && !updateSet.contains(it.first.key) }.forEach {
            removeByKey(it.first.key)
        }
        this.updateSet.remove(tag)
    }

    // event tag 4020 marks an update within a batch, 4021 the last update of a batch
    private fun processEvent(e: Monitor.Event<Record<RK, T>>, tag: Any) {
        // An event with no record only closes the batch, unless it is tagged 4020; a record whose
        // value is null is handled as a removal.
        when {
            e.value == null -> {
                if (e.tag != 4020)
                    maybeCompleteUpdated(tag)
            }
            e.value.value == null -> {
                removeByKey(e.value.key)
                if (e.tag != 4020)
                    maybeCompleteUpdated(tag)
            }
            // A removal event always closes the batch.
            e.type == Monitor.EventType.REMOVED -> {
                preprocessor?.remove(this, e.value)
                removeByKey(e.value.key)
                maybeCompleteUpdated(tag)
            }
            else -> {
                preprocessor?.update(this, e.value)
                // With 4021 the key is recorded before the batch closes, so its record survives
                // the close. With any other tag the batch closes first, so an older record of this
                // key under tag may be removed and then re-inserted below.
                when (e.tag) {
                    4020 -> putUpdatesByTag(tag, e.value.key)
                    4021 -> {
                        putUpdatesByTag(tag, e.value.key)
                        maybeCompleteUpdated(tag)
                    }
                    else -> maybeCompleteUpdated(tag)
                }
                // Looked up before shadowStore is overwritten, so the position comes from where
                // the old value sits in store.
                var pos: Int? = indexInStore(e.value.key)
                if (pos != null) {
                    shadowStore[e.value.key] = Pair(e.value, tag)
                    val oldPos = pos
                    val newPos: Int
                    if (pos >= 0) {
                        // item is already stored, find its position for the new value
                        newPos = searchPos(e.value).let {
                            val p = if (it < 0)
                                -it - 1
                            else
                                it
                            if (pos < p) {
                                // account for removing the item in case we need to use <oldpos> as base
                                p - 1
                            } else {
                                p
                            }
                        }
                        // If the index is unchanged, the record is replaced in place for a CHANGED
                        // event; otherwise it is taken out here and re-added below.
                        if (newPos == pos) {
                            // no movement is needed though
                            store[pos] = e.value
                        } else {
                            store.removeAt(pos)
                        }

                    } else
                        newPos = -pos - 1
                    // A record that no longer passes the filter stays in shadowStore but leaves
                    // store. If it moved, it was already taken out, so it is removed here only
                    // when its index is unchanged.
                    if (!filter.test(e.value.value)) {
                        if (newPos == oldPos)
                            store.removeAt(oldPos)

                        if (oldPos >= 0)
                            emit(Event(
                                    type = Event.Type.REMOVED,
                                    payload = e.value.value,
                                    arg1 = oldPos))
                        return
                    }
                    if (newPos != oldPos) {
                        store.add(newPos, e.value)
                    }

                    if (newPos == oldPos)
                        emit(Event(
                                type = Event.Type.CHANGED,
                                payload = e.value.value,
                                arg1 = newPos))
                    else if (oldPos < 0)
                        emit(Event(
                                type = Event.Type.INSERTED,
                                payload = e.value.value,
                                arg1 = newPos))
                    else
                        emit(Event(
                                type = Event.Type.MOVED,
                                payload = e.value.value,
                                arg1 = newPos,
                                arg2 = oldPos))
                } else {
                    // No record with this key is in store, so key matching is skipped and any
                    // equal-comparing index serves as the insertion point.
                    shadowStore[e.value.key] = Pair(e.value, tag)
                    if (filter.test(e.value.value)) {
                        val pp = searchPos(e.value, false)
                        val posPlus = if (pp < 0)
                            -pp - 1
                        else
                            pp
                        store.add(posPlus, e.value)
                        emit(Event(
                                type = Event.Type.INSERTED,
                                payload = e.value.value,
                                arg1 = posPlus))
                    }
                }
            }
        }
    }

    /**
     * Stops all subscriptions and lets the preprocessor clean up, but keeps the records;
     * CompositeDisposable.clear still allows later subscribe calls.
     */
    fun release() {
        Log.d("CollectionMonitorProxy", "Release: ${this}")
        compositeDisposable.clear()
        preprocessor?.cleanup(this)
    }

    /**
     * Empties all three collections without emitting any event.
     */
    fun clear() {
        store.clear()
        shadowStore.clear()
        updateSet.clear()
        release()
    }

    fun getItemById(id: RK?): Record<RK, T>? {
        return id?.let { shadowStore[it]?.first }
    }

    /**
     * Positions outside store are ignored.
     */
    fun notifyItemChanged(pos: Int, preprocess: Boolean = true) {
        if (pos < 0 || pos >= store.size)
            return
        val ev = Event(
                type = Event.Type.CHANGED,
                payload = store[pos].value,
                arg1 = pos)
        emit(ev, preprocess)
    }

    fun reloadAll() {
        emit(Event(
                type = Event.Type.DATASET))
    }

    fun getItemPositionById(id: RK?): Int {
        // Binary search with the key scan, so only the position of the record itself is returned.
        return id?.let { indexInStore(it) } ?: -1
    }

    fun notifyItemChangedById(id: RK?) {
        if (id == null)
            return
        val pos = getItemPositionById(id)
        if (pos >= 0) {
            emit(Event(
                    type = Event.Type.CHANGED,
                    payload = getItemById(id)?.value,
                    arg1 = pos))
        }
    }

    fun getStore(): List<Record<RK, T>> = store

    val storeUnwrapped: List<T>
        get() = store.mapNotNull { it.value }

    /**
     * Includes records the filter hides, sorted by the current comparator into a new list.
     */
    fun getShadowStore(): List<Record<RK, T>> =
            shadowStore.values.map { it.first }.sortedWith(comparatorWrap).toList()

    val size: Int
        get() = store.size

    interface Filter<T> {
        fun test(value: T): Boolean
    }

    class TrueFilter<T> : Filter<T> {
        override fun test(value: T) = true
    }

    class FalseFilter<T> : Filter<T> {
        override fun test(value: T) = false
    }

    /**
     * Null entries become accept-all filters. With no filters, AND accepts every value and OR
     * rejects every value; both modes stop at the first result that decides the outcome.
     */
    class FilterList<T>(val mode: Mode, vararg filter: Filter<T>?) : Filter<T> {
        enum class Mode {
            AND, OR
        }

        private val filterList: ArrayList<Filter<T>>

        init {
            filterList = ArrayList(ArrayList<Filter<T>>(filter.size).apply {
                for (f in filter) {
                    add(f ?: TrueFilter())
                }
            })
        }

        constructor(vararg filter: Filter<T>?) : this(Mode.AND, *filter)

        constructor() : this(Mode.AND)

        override fun test(value: T): Boolean {
            val r = when (mode) {
                Mode.AND -> {
                    var r: Boolean = true
                    for (f in filterList) {
                        r = r && f.test(value)
                        if (!r)
                            break
                    }
                    r
                }
                Mode.OR -> {
                    var r: Boolean = false
                    for (f in filterList) {
                        r = r || f.test(value)
                        if (r)
                            break
                    }
                    r
                }
            }
            return r
        }

        fun filters(): List<Filter<T>> {
            return filterList
        }

        /**
         * In OR mode, resetting any entry makes the whole list accept everything; indexes out of
         * range are ignored.
         */
        fun reset(i: Int) {
            if (i >= 0 && i < filterList.size)
                filterList[i] = TrueFilter()
        }
    }

    /**
     * arg1 is the affected index in store (the new one for MOVED), and arg2 is the old index for
     * MOVED.
     */
    class Event(val type: Type,
                val payload: Any? = null,
                val arg1: Int = 0,
                val arg2: Int = 0) {
        enum class Type {CHANGED, MOVED, INSERTED, REMOVED, DATASET}
    }

    /**
     * processEvent calls update and remove before store changes; preEvent and postEvent bracket
     * each emitted event unless emit skips them.
     */
    abstract class Preprocessor<RK : Comparable<RK>, T : Any> {
        open fun preEvent(proxy: CollectionMonitorProxy<RK, T>, event: Event) {
        }

        open fun postEvent(proxy: CollectionMonitorProxy<RK, T>, event: Event) {
        }

        abstract fun remove(proxy: CollectionMonitorProxy<RK, T>, value: Record<RK, T>)

        abstract fun update(proxy: CollectionMonitorProxy<RK, T>, value: Record<RK, T>)

        abstract fun cleanup(proxy: CollectionMonitorProxy<RK, T>)
    }
}
