/*
 * Maps a Completable error: an IllegalArgumentException becomes normal completion, while every
 * other Throwable is passed on as the same error.
 */
package com.aldenix.core.managers

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

private object UpdateTypingErrorHandler : Function<Throwable, CompletableSource> {
    override fun apply(it: Throwable): CompletableSource {
        return if (it is IllegalArgumentException)
            Completable.complete()
        else
            Completable.error(it)
    }
}
