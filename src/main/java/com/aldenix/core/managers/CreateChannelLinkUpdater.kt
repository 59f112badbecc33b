/*
 * Receives a string-and-Uri pair and passes it to SHChannelManager.updateInviteLink for the
 * captured stream base, with the Uri converted to its string form.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.aldenix.core.model.base.StreamBase
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class CreateChannelLinkUpdater(private val streamBase: StreamBase) : Function<Pair<String, Uri>, CompletableSource> {

    override fun apply(it: Pair<String, Uri>): CompletableSource = SHChannelManager.updateInviteLink(streamBase, it.first, it.second.toString())
}
