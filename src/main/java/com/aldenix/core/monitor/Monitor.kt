/*
 * Base reactive monitor for a key: values are published as typed events through a serialized
 * BehaviorSubject, and readiness through a second one that starts at NOT_READY. Changing state
 * through pause, resume or release forces a state event, while later pushStateEvent calls pass
 * only while resumed. Each pushed event records this monitor's uuid in its trace chain, so an
 * event that has already passed through this monitor is dropped.
 */
package com.aldenix.core.monitor

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.UUID

open class Monitor<K, T> (val key: K) {
    val uuid: UUID
    val compositeDisposable = CompositeDisposable()

    open fun getLastValue() : Any?{
        return null
    }
    /**
     * The setter compares before assigning, so only real transitions emit: RESUMED emits
     * resumeStateEvent(), and PAUSED or RELEASED emit NOT_READY, both forced past the resumed
     * check.
     */
    internal var state: State = State.PAUSED
        set(value) {
            if (value != field) {
                if(value == State.RESUMED) pushStateEvent(resumeStateEvent(), true)
                else pushStateEvent(StateEvent.NOT_READY, true)
            }
            field = value
        }
    private var event: Subject<Event<T>> = BehaviorSubject.create<Event<T>>().toSerialized()
    private var stateEvent: Subject<StateEvent> = BehaviorSubject.createDefault(StateEvent.NOT_READY).toSerialized()

    protected open val subject: Subject<Event<T>>
        get() = event

    open val eventSource: Observable<Event<T>>
        get() = subject

    private var stateEventVar : StateEvent = StateEvent.NOT_READY

    /**
     * Consecutive equal state events are suppressed, so a repeated READY reaches subscribers once.
     */
    open val stateEventSource: Observable<StateEvent>
        get() = stateEvent.distinctUntilChanged()

    @Synchronized
    fun getStateEvent(): StateEvent = stateEventVar

    enum class State {
        PAUSED, RESUMED, RELEASED
    }

    enum class StateEvent {
        NOT_READY, WAITING, READY
    }
    val eventSourceUi : Observable<Event<T>>
        get() = eventSource.observeOn(AndroidSchedulers.mainThread())

    protected open fun resumeStateEvent() = StateEvent.READY

    protected fun pushStateEvent(e: StateEvent) = pushStateEvent(e, false)

    @Synchronized
    private fun pushStateEvent(e: StateEvent, force: Boolean) {
        if(force || state == State.RESUMED) {
            stateEventVar = e
            stateEvent.onNext(e)
        }
    }

    @Suppress("unused")
    enum class EventType {
        CREATED, UPDATED, REMOVED
    }

    class Event<T> @JvmOverloads constructor(
            val type: EventType,
            val value: T?,
            var trace: Trace? = null
    ) {
        var tag: Any? = null
        var hint: Any? = null

        fun copy(): Event<T> {
            return Event(type, value, trace).also {
                it.hint = hint
            }
        }

        fun trace(other: Trace) = trace(other.uuid)

        /**
         * Walks the chain from newest to oldest, and finding uuid means a loop, so it returns
         * false. Otherwise a new head is prepended, so a chain B->A traced with C becomes C->B->A.
         * Existing nodes are not changed, so a copy sharing the chain keeps its own.
         */
        fun trace(uuid: UUID): Boolean {
            var iterator = trace
            while (iterator != null) {
                if(iterator.uuid == uuid)
                    return false
                iterator = iterator.parent
            }
            trace = Trace(uuid).also {
                it.parent = trace
            }
            return true
        }
    }

    protected fun update(value: T) {
        push(Event(EventType.UPDATED, value))
    }

    @Suppress("unused")
    protected fun remove(value: T) {
        push(Event(EventType.REMOVED, value))
    }

    class Trace(val uuid: UUID) {
        var parent: Trace? = null
    }

    /**
     * Marks the event with this monitor's uuid before emitting; if the event was already marked
     * here, it is silently dropped.
     */
    open fun push(e: Event<out T>) {
        val traced = e.trace(uuid)
        @Suppress("UNCHECKED_CAST")
        if(traced) subject.onNext(e as Event<T>)
    }


    open fun cache(cache: Cache?) : Cache  = cache ?: Cache()

    open fun restore(cache: Cache?){

    }

    open class Cache {
        open fun size(): Int = 0
    }

    open fun setupDependManager(){

    }
    open fun pause() {
        state = State.PAUSED
        // clear, not dispose, keeps the composite usable for the next resume.
        compositeDisposable.clear()
    }

    open fun resume() {
        state = State.RESUMED

        setupDependManager()
    }

    open fun release() {
        if (state == State.RESUMED) {
            pause()
        }
        state = State.RELEASED
        Log.d("Monitor","Released $this")
    }

    /**
     * Monitors compare by key alone, matching hashCode; anything that is not a monitor falls back
     * to identity.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is Monitor<*, *>)
            super.equals(other)
        else other.key == key
    }

    override fun hashCode(): Int {
        return key?.hashCode() ?: 0
    }

    interface DependManager<U, T> {
        val updateEvent: Observable<Pair<U, Trace?>>
        fun process(record: T, mutate: Boolean): T?
        fun remove(record: T?)
    }

    init {
        uuid = UUID.randomUUID()
    }
}
