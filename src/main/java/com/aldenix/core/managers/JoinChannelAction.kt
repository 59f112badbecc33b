package com.aldenix.core.managers

import io.reactivex.functions.Action

/**
 * No-op completion handler, so a join result needs no further handling.
 */
internal object JoinChannelAction :  Action {
    override fun run() {
    }
}
