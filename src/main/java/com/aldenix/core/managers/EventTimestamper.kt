/*
 * Pairs each monitor event with SystemClock.elapsedRealtimeNanos() as read when the mapper runs, a
 * monotonic clock that also counts deep sleep.
 */
package com.aldenix.core.managers

import android.os.SystemClock
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.Monitor
import io.reactivex.functions.Function

internal object EventTimestamper : Function<Monitor.Event<out Message>, Pair<Monitor.Event<out Message>, Long>> {
    override fun apply(it: Monitor.Event<out Message>) = Pair(it, SystemClock.elapsedRealtimeNanos())
}
