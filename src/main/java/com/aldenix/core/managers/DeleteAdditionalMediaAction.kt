/*
 * Runs MediaUtils.deleteMedia on the given Uri when invoked; UploadAdditionalFunction attaches it
 * with doFinally to clean up after its upload.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.aldenix.core.managers.utils.MediaUtils
import io.reactivex.functions.Action

internal class DeleteAdditionalMediaAction internal constructor(private val uri: Uri) : Action {

    @Throws(Exception::class)
    override fun run() {
        MediaUtils.deleteMedia(uri)
    }
}
