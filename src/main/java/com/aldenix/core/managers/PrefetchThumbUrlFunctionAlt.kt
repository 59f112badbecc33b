/*
 * Warms the Fresco cache for the optimized form of a URL, then emits the original string
 * unchanged.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object PrefetchThumbUrlFunctionAlt : Function<String, SingleSource<out String>> {
    override fun apply(s: String): SingleSource<out String> {
        // Errors and a 5 second timeout complete quietly, so the input string is emitted even when
        // prefetching fails.
        return FrescoHelper.prefetchImageRx(StringUtils.optimizeUrl(s))
                .timeout(5, TimeUnit.SECONDS)
                .onErrorComplete()
                .toSingleDefault(s)
    }
}
