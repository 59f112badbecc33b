/*
 * Forwards a string-and-Uri pair to SHChannelManager.updateInviteLink for the captured feed,
 * converting the Uri to its string form first.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.aldenix.core.model.Feed
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class CreateFeedLinkUpdater(private val feed: Feed) : Function<Pair<String, Uri>, CompletableSource> {

    override fun apply(it: Pair<String, Uri>): CompletableSource = SHChannelManager.updateInviteLink(feed, it.first, it.second.toString())
}
