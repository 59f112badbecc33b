/*
 * Takes a string-and-Uri pair and returns the completable from SHChannelManager.updateInviteLink
 * for the captured stream base, passing the Uri as a string.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.aldenix.core.model.base.StreamBase
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class CreateDynamicLinkUpdater(private val streamBase: StreamBase) : Function<Pair<String, Uri>, CompletableSource> {

    override fun apply(it: Pair<String, Uri>): CompletableSource = SHChannelManager.updateInviteLink(streamBase, it.first, it.second.toString())
}
