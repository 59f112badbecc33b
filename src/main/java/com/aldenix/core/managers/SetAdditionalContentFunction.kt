/*
 * Combiner that applies a string to an UploadResult through setAdditionalContent and returns
 * whatever that call returns.
 */
package com.aldenix.core.managers

import io.reactivex.functions.BiFunction

internal object SetAdditionalContentFunction : BiFunction<SHMessageManager.UploadResult, String, SHMessageManager.UploadResult> {
    override fun apply(result: SHMessageManager.UploadResult, s: String): SHMessageManager.UploadResult {
        return result.setAdditionalContent(s)
    }
}
