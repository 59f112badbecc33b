package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Passes a stream on only if it has a subscription and is not removed; otherwise the Maybe
 * completes empty.
 */
internal object GetDialogWithChatFunction : Function<StreamBase, MaybeSource<out StreamBase>> {
    override fun apply(it: StreamBase): MaybeSource<out StreamBase> =
            if(it.subscription != null && !it.isRemoved) Maybe.just(it) else Maybe.empty()
}
