/*
 * Uploads a loaded image's compressed bytes to the handler's reference, records the result and the
 * URL on the handler, then prefetches that URL.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.progress.ProgressControl
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal class UploadHandlerPreformFunction(
    internal val handler: SHChannelManager.UploadHandler,
    private val progressControl: ProgressControl
): Function<FrescoHelper.LoadResult, CompletableSource> {

    override fun apply(result: FrescoHelper.LoadResult): CompletableSource {
        // This is stored before uploading, so the handler keeps the load result even if the upload
        // fails.
        handler.uploadedResult = result
        return RxFbUpload
            .upload(handler.ref, result.compressed, result.extension, progressControl)
            .doOnSuccess(UploadHandlerPreformUploadedConsumer(this))
            .flatMapCompletable(UploadHandlerPreformPrefetch)
    }
}
