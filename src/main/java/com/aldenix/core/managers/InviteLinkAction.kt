/*
 * When run, copies the given invite id and link onto the stream base, even when they are null.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import io.reactivex.functions.Action

internal class InviteLinkAction(private val base: StreamBase, private val inviteId: String?, private val inviteLink: String?) : Action {
    override fun run() {
        base.inviteId = inviteId
        base.inviteLink = inviteLink
    }
}
