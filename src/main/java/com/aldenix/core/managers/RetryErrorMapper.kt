/*
 * Maps each error to a five-second delay. switchMap drops a pending delay whenever a newer error
 * arrives first.
 */
package com.aldenix.core.managers

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object RetryErrorMapper: Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(it: Observable<Throwable>): ObservableSource<*> {
        return it.switchMap(RetryDelay)
    }
}
