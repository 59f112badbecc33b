/*
 * Keeps the difference between the local clock and the server clock, read from the Firebase
 * ".info/serverTimeOffset" node, and exposes the adjusted current time. start() subscribes to
 * value events for that node and stores each value in timeOffset on the main thread. On any error
 * it waits five seconds and subscribes again. Until start() has delivered a value, or after
 * stop(), the offset is zero and the adjusted time equals System.currentTimeMillis().
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.aldenix.core.managers.utils.RxFbUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.Date
import java.util.concurrent.TimeUnit

object SHClockManager {

    private val offsetRef = FirebaseDatabase.getInstance()
        .getReference(".info/serverTimeOffset")!!

    private var disposable: Disposable? = null

    internal var timeOffset: Long = 0

    @JvmStatic fun getInstance() = this

    /**
     * Disposing any earlier subscription first means repeated start() calls leave exactly one live
     * listener.
     */
    fun start() {
        disposable?.dispose()

        disposable = offsetRef
            .run(RxFbUtils::observeValueEvent)
            .retryWhen(ClockRetryWhen)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClockOffsetUpdate, ClockErrorLogger)
    }

    fun stop() {
        disposable?.dispose()
        disposable = null

        // Resetting makes the adjusted time fall back to the plain device clock.
        timeOffset = 0L
    }

    fun getCurrentTimeWithOffset() = System.currentTimeMillis() + timeOffset

    fun getCurrentDateWithOffset() = getCurrentTimeWithOffset()
        .run(::Date)
}

private object ClockRetryDelay : Function<Throwable, ObservableSource<out Long>> {

    override fun apply(it: Throwable) =
        Observable.timer(5, TimeUnit.SECONDS)
}

private object ClockRetryWhen : Function<Observable<Throwable>, ObservableSource<*>> {

    /**
     * Each upstream error starts a fresh five-second timer, and its tick triggers a resubscribe;
     * switchMap drops a pending timer when a newer error arrives.
     */
    override fun apply(it: Observable<Throwable>) =
        it.switchMap(ClockRetryDelay)
}

private object ClockOffsetUpdate : Consumer<DataSnapshot> {

    override fun accept(snapshot: DataSnapshot) {
        val newValue = snapshot
            .getValue(Double::class.java)
            ?: 0.0

        // A missing value becomes 0; fractions are truncated, e.g. 1234.9 ms becomes 1234.
        SHClockManager.timeOffset = newValue.toLong()
    }
}

private object ClockErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) = e
        .printStackTrace()
}
