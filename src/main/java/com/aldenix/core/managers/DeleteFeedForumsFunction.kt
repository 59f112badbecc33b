/*
 * Clears every child of a snapshot by writing null to each child's reference, merging those writes
 * into one completable.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.managers.utils.RxFbUtils
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal object DeleteFeedForumsFunction: Function<DataSnapshot, CompletableSource> {

    override fun apply(snap: DataSnapshot): CompletableSource =
        snap
            .children
            .map { RxFbUtils.setValue(it.ref, null) }
            .let {
                // The merged writes run concurrently; with no children, the completable completes
                // at once.
                Completable.merge(it)
            }
}
