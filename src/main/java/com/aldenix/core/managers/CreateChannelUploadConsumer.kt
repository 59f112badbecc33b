/*
 * Takes a list of upload handlers and asks each one to save its result into the same stream base.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import io.reactivex.functions.Consumer

internal class CreateChannelUploadConsumer(
    private val base: StreamBase
): Consumer<List<SHChannelManager.UploadHandler>> {

    override fun accept(list: List<SHChannelManager.UploadHandler>) {
        list.forEach {
            it.saveToChannel(base)
        }
    }
}
