/*
 * Holds the state of one upload: its source, compressed and download locations, a completion flag
 * and a mutable progress value. The secondary constructors fill any location they do not take with
 * Uri.EMPTY or an empty string.
 */
package com.aldenix.core.model.base

import android.net.Uri

data class ProgressData(
    val uploadUri: String,
    val compressedUri: Uri,
    val downloadUri: String,
    val complete: Boolean,
    var progress: Float
) {
    constructor(uploadUri: String, progress: Float) : this(
        uploadUri,
        Uri.EMPTY,
        "",
        false,
        progress
    )
    /**
     * Both finished-form constructors fix progress at 100f, whatever complete flag is passed.
     */
    constructor(uploadUri: String, downloadUri: String, complete: Boolean) : this(
        uploadUri,
        Uri.EMPTY,
        downloadUri,
        complete,
        100f
    )
    constructor(
        uploadUri: String,
        compressedUri: Uri,
        downloadUri: String,
        complete: Boolean
    ) : this(
        uploadUri,
        compressedUri,
        downloadUri,
        complete,
        100f
    )
}
