/*
 * Each call asks SHDynamicLinkManager.generateInvite for a new single source for the captured
 * feed, which yields a string-and-Uri pair.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.aldenix.core.model.Feed
import io.reactivex.SingleSource
import java.util.concurrent.Callable

class CreateFeedInviteCallable(private val feed: Feed) : Callable<SingleSource<out Pair<String, Uri>>> {

    override fun call(): SingleSource<out Pair<String, Uri>> = SHDynamicLinkManager.generateInvite(feed)
}
