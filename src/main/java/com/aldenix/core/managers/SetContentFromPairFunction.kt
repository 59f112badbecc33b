/*
 * Combiner taking the string first and the UploadResult second, returning the result of setContent
 * with that string.
 */
package com.aldenix.core.managers

import io.reactivex.functions.BiFunction

internal object SetContentFromPairFunction : BiFunction<String, SHMessageManager.UploadResult, SHMessageManager.UploadResult> {
    override fun apply(s: String, r: SHMessageManager.UploadResult): SHMessageManager.UploadResult {
        return r.setContent(s)
    }
}
