/*
 * Writes whatever update map it receives to the channel's node, addressed by the channel type's
 * reference and the stream base id.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.base.StreamBase
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Writes the given updates to the channel
 */
internal class SafeChannelUpdate(private val channelType: ChannelType, private val base: StreamBase) :
        Function<HashMap<String, Any?>, CompletableSource> {
    override fun apply(hashMap: HashMap<String, Any?>): CompletableSource {
        // Unlike ChannelUpdateCompletable, this write is not tracked per channel; only delivery is
        // moved to the main thread.
        return RxFbUtils.updateChildValues(SHChannelManager.referenceFor(channelType).child(base.id), hashMap)
                .observeOn(AndroidSchedulers.mainThread())
    }

}
