/*
 * Pairs each event with SystemClock.elapsedRealtimeNanos, a monotonic clock, at the moment it
 * passes through, so events from separate sources can be ordered.
 */
package com.aldenix.core.managers

import android.os.SystemClock

import com.aldenix.core.monitor.Monitor

import io.reactivex.functions.Function

internal class MapTimeFunction<T> : Function<Monitor.Event<out T>, Pair<Monitor.Event<out T>, Long>> {
    override fun apply(it: Monitor.Event<out T>) = it to SystemClock.elapsedRealtimeNanos()
}
