/*
 * Writes the update map as a multi-path child update under the given id in the reference for the
 * channel type. Completion and errors are delivered on the main thread.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.RxFbUtils
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

internal class UploadsForChannelMapper(private val channelType: ChannelType, private val id: String) : Function<HashMap<String, Any?>, CompletableSource> {

    override fun apply(hashMap: HashMap<String, Any?>): CompletableSource {
        return SHChannelManager.referenceFor(channelType)
            .child(id)
            .run { RxFbUtils.updateChildValues(this, hashMap) }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
