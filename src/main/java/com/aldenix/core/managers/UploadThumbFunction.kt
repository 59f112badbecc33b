package com.aldenix.core.managers

import com.google.firebase.storage.StorageReference
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.progress.ProgressControl
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Uploads the compressed image from a Fresco LoadResult to thumbReference as jpg, prefetches the
 * returned URL, and wraps it with the LoadResult's thumb64 and info in an UploadResult.
 */
internal class UploadThumbFunction internal constructor(private val thumbReference: StorageReference, private val thumbProgress: ProgressControl) : Function<FrescoHelper.LoadResult, SingleSource<out SHMessageManager.UploadResult>> {
    @Throws(Exception::class)
    override fun apply(r: FrescoHelper.LoadResult): SingleSource<out SHMessageManager.UploadResult> {
        // Prefetch and mapping run on BackgroundExecutor's scheduler; a failed or slow prefetch
        // still yields the URL, so only an upload error fails this Single.
        return RxFbUpload
                .upload(thumbReference, r.compressed, "jpg", thumbProgress)
                .observeOn(BackgroundExecutor.getScheduler())
                .flatMap(PrefetchThumbUrlFunction)
                .map(ThumbUploadResultFunction(r))
    }
}
