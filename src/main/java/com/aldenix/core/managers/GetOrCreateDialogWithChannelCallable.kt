package com.aldenix.core.managers

import com.aldenix.core.model.Channel
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase

import io.reactivex.SingleSource

import java.util.concurrent.Callable

/**
 * Creates a new channel holding just user under parent, emitting that same channel instance once
 * creation completes.
 */
internal class GetOrCreateDialogWithChannelCallable(private val flavour: String?,
                                                   private val flavourHint: String?,
                                                   private val user: User,
                                                   private val parent: StreamBase) : Callable<SingleSource<out Channel>> {

    override fun call(): SingleSource<out Channel> =
            Channel()
                    .also { ch ->
                        flavour?.let {
                            ch.flavour = it
                            ch.setFlag("flavour_hint", flavourHint)
                        }
                        
                    }
                    .let { c ->
                        SHOperationManager
                                .createChannelWithUsers(c, listOf(user), parent,false)
                                .toSingleDefault(c)
                    }
}
