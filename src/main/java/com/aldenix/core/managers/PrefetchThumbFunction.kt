/*
 * Turns a thumbnail URL into a Single that warms the Fresco cache for the optimized URL, then
 * emits the original string unchanged.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object PrefetchThumbFunction : Function<String, SingleSource<out String>> {
    override fun apply(thumb: String): SingleSource<out String> {
        // Errors and prefetches slower than 5 seconds are turned into completion, so the input
        // string is emitted either way.
        return FrescoHelper.prefetchImageRx(StringUtils.optimizeUrl(thumb))
                .timeout(5, TimeUnit.SECONDS)
                .onErrorComplete()
                .toSingleDefault(thumb)
    }
}
