/*
 * Records the upload's download URL on the handler owned by the given preform function.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Consumer

internal class UploadHandlerPreformUploadedConsumer(
    private val preform: UploadHandlerPreformFunction
): Consumer<String> {

    override fun accept(url: String) {
        preform.handler.uploadedUrl = url
    }
}
