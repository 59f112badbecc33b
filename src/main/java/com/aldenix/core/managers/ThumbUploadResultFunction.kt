/*
 * Builds an UploadResult from an uploaded URL plus the thumb64 and info kept in a Fresco
 * LoadResult, with null as the first constructor argument.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.FrescoHelper
import io.reactivex.functions.Function

internal class ThumbUploadResultFunction internal constructor(private val result: FrescoHelper.LoadResult) : Function<String, SHMessageManager.UploadResult> {
    override fun apply(it: String): SHMessageManager.UploadResult {
        return SHMessageManager.UploadResult(null, it, result.thumb64, result.info)
    }
}
