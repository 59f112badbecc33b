/*
 * Prefetches an optimized form of a URL into the small image cache.
 */
package com.aldenix.core.managers

import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object UploadHandlerPreformPrefetch: Function<String, CompletableSource> {

    override fun apply(url: String): CompletableSource =
        FrescoHelper
            .prefetchImageRx(StringUtils.optimizeUrl(url), ImageRequest.CacheChoice.SMALL)
            .timeout(5, TimeUnit.SECONDS )
            .onErrorComplete()
}
