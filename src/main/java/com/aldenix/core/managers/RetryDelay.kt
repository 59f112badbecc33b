/*
 * Logs each error and returns a timer that emits once after five seconds. RetryErrorMapper uses
 * that emission as the signal to retry.
 */
package com.aldenix.core.managers

import android.util.Log

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

internal object RetryDelay : Function<Throwable, ObservableSource<out Long>> {

    override fun apply(err: Throwable): ObservableSource<out Long> {
        Log.d("ChannelMonitor", "Error: $err")

        return Observable.timer(5, TimeUnit.SECONDS)
    }
}
