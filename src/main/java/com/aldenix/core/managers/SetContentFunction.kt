/*
 * Combiner that applies the string to the UploadResult through setContent and returns the value
 * setContent gives back.
 */
package com.aldenix.core.managers

import io.reactivex.functions.BiFunction

internal object SetContentFunction : BiFunction<String, SHMessageManager.UploadResult, SHMessageManager.UploadResult> {
    override fun apply(s: String, result: SHMessageManager.UploadResult): SHMessageManager.UploadResult {
        return result.setContent(s)
    }
}
