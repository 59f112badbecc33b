package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Runs the invite check on the updates
 */
internal class ChannelUploadFlatMap(val base: StreamBase)
    : Function<HashMap<String, Any?>, SingleSource<HashMap<String, Any?>>> {
    /**
     * Passes true as the third argument, the same call as ChannelNoUploadFlatMap makes.
     */
    override fun apply(u: HashMap<String, Any?>): SingleSource<HashMap<String, Any?>> {
        // The updates map is not changed here; the Single from the invite check takes its place in
        // the chain.
        return SHChannelManager.inviteCheck(base, u, true)
    }
}
