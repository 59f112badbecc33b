package com.aldenix.core.managers

import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase

import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Looks up, without creating, the dialog between the given user and parent, passing flavour and
 * its hint through unchanged.
 */
internal class GetDialogWithUserFunction(
        private val parent: StreamBase,
        private val flavour: String?,
        private val flavourHint: String?) : Function<User, MaybeSource<out StreamBase>> {
    override fun apply(it: User): MaybeSource<out StreamBase> =
            SHOperationManager.getDialogWith(it, parent,flavour, flavourHint)
}
