package com.aldenix.core.managers

import android.net.Uri
import com.google.firebase.storage.StorageReference
import com.aldenix.core.managers.utils.RxFbUpload
import com.aldenix.core.managers.utils.progress.ProgressControl
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Maps a local Uri to a Single of the URL string that RxFbUpload.upload returns for
 * storageReference, reporting to contentProgress.
 */
internal class UploadContentFunction internal constructor(private val storageReference: StorageReference, private val contentProgress: ProgressControl) : Function<Uri, SingleSource<out String>> {
    @Throws(Exception::class)
    override fun apply(uri: Uri): SingleSource<out String> {
        // doFinally deletes the local media after success, error or disposal, so the file is
        // removed even when the upload fails.
        return RxFbUpload.upload(storageReference, uri, contentProgress).doFinally(DeleteMediaAction(uri))
    }
}
