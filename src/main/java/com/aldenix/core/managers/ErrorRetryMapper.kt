package com.aldenix.core.managers

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

// Retries after a 5 second delay on each error.
internal object ErrorRetryMapper : Function<Observable<Throwable>, ObservableSource<*>> {
    /**
     * switchMap drops a pending timer if a newer error arrives, so only the latest error's 5
     * second delay triggers a resubscribe.
     */
    override fun apply(it: Observable<Throwable>) = it.switchMap {
        Observable.timer(5, TimeUnit.SECONDS)
    }
}
