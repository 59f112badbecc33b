/*
 * Three-way combiner: the first string goes in as content and the third as additional content on
 * the UploadResult passed in the middle.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Function3

internal object SetContentAndAdditionalContentFunction : Function3<String, SHMessageManager.UploadResult, String, SHMessageManager.UploadResult> {
    override fun apply(s: String, result: SHMessageManager.UploadResult, s2: String): SHMessageManager.UploadResult {
        return result.setContent(s).setAdditionalContent(s2)
    }
}
