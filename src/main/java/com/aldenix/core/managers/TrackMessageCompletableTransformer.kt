/*
 * Wraps a Completable so its subscription is registered under a message id while it runs, and the
 * registration is cleared when it terminates or is disposed.
 */
package com.aldenix.core.managers

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer

internal class TrackMessageCompletableTransformer(private val id: String) : CompletableTransformer {
    override fun apply(observable: Completable): CompletableSource {
        return observable.doOnSubscribe {
            // add tracking
            if (!it.isDisposed) SHMessageManager.trackMessageSet(id, it)
        }.doFinally {
            // cancel registered tracking
            SHMessageManager.trackMessageClear(id)
        }
    }
}
