package com.aldenix.core.managers

import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase

import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Finds the dialog between the given user and parent, creating it when absent; flavour and its
 * hint are passed through unchanged.
 */
internal class GetOrCreateDialogWithUserFunction(private val parent: StreamBase,
                                                private val flavour: String?,
                                                private val flavourHint: String?) : Function<User, SingleSource<out StreamBase>> {
    override fun apply(it: User): SingleSource<out StreamBase> =
            SHOperationManager.getOrCreateDialogWith(it, parent, flavour, flavourHint)
}
