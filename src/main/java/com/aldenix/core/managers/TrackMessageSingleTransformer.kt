/*
 * Wraps a Single so its subscription is registered under a message id on subscribe and cleared in
 * doFinally, after success, error or disposal; the value passes through unchanged.
 */
package com.aldenix.core.managers

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

internal class TrackMessageSingleTransformer<T>(private val id: String) : SingleTransformer<T, T> {
    override fun apply(observable: Single<T>): SingleSource<T> {
        return observable.doOnSubscribe {
            // add tracking
            if (!it.isDisposed) SHMessageManager.trackMessageSet(id, it)
        }.doFinally {
            // cancel registered tracking
            SHMessageManager.trackMessageClear(id)
        }
    }
}
