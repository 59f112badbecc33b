/*
 * Defers invite creation until call time: each call asks SHDynamicLinkManager.generateInvite for a
 * new single source that yields a string paired with a Uri.
 */
package com.aldenix.core.managers

import android.net.Uri
import com.aldenix.core.model.base.StreamBase
import io.reactivex.SingleSource
import java.util.concurrent.Callable

class CreateChannelInviteCallable(private val streamBase: StreamBase) : Callable<SingleSource<out Pair<String, Uri>>> {

    override fun call(): SingleSource<out Pair<String, Uri>> = SHDynamicLinkManager.generateInvite(streamBase)
}
