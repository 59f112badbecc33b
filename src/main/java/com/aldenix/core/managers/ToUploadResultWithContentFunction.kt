/*
 * Builds an UploadResult by passing the same string as both of its first two constructor
 * arguments.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Function

internal object ToUploadResultWithContentFunction : Function<String, SHMessageManager.UploadResult> {
    override fun apply(it: String): SHMessageManager.UploadResult {
        return SHMessageManager.UploadResult(it, it)
    }
}
