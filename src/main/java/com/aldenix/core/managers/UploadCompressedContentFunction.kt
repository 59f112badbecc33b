package com.aldenix.core.managers

import com.google.firebase.storage.StorageReference
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.progress.ProgressControl
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Uploads the compressed image held in a Fresco LoadResult to storageReference as jpg, reporting
 * to contentProgress, then prefetches the returned URL and emits it. Only the URL comes out; the
 * rest of the LoadResult is dropped here.
 */
internal class UploadCompressedContentFunction internal constructor(private val storageReference: StorageReference, private val contentProgress: ProgressControl) : Function<FrescoHelper.LoadResult, SingleSource<out String>> {
    @Throws(Exception::class)
    override fun apply(r: FrescoHelper.LoadResult): SingleSource<out String> {
        // observeOn moves the prefetch and everything downstream onto BackgroundExecutor's
        // scheduler; the prefetch can add up to 5 seconds but cannot fail the Single.
        return RxFbUpload
                .upload(storageReference, r.compressed, "jpg", contentProgress)
                .observeOn(BackgroundExecutor.getScheduler())
                .flatMap(PrefetchCompressedThumbFunction)
    }
}
