/*
 * Builds the completable that writes a prepared update map under the channel's id, in the
 * reference for its channel type. Results are handed to the main thread, and the write is tracked
 * against that channel id.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.base.StreamBase
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Writes the captured updates to the channel and tracks the write for the channel
 */
internal class ChannelUpdateCompletable(private val channelType: ChannelType,
                                       private val base: StreamBase,
                                       private val hashMap: HashMap<String, Any?>)
    : Function<HashMap<String, Any?>, CompletableSource> {
    override fun apply(it: HashMap<String, Any?>): CompletableSource {
        // The incoming map is not used: the write sends the map captured at construction.
        return RxFbUtils.updateChildValues(SHChannelManager.referenceFor(channelType).child(base.id), hashMap)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(SHSubscriptionManager.trackCompletableForChannel(base.id))
    }
}
