/*
 * Wraps one string in an UploadResult through its single-argument constructor.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Function

internal object ToUploadResultFunction : Function<String, SHMessageManager.UploadResult> {
    override fun apply(it: String): SHMessageManager.UploadResult {
        return SHMessageManager.UploadResult(it)
    }
}
