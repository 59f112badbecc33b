/*
 * A message callback that does nothing, for callers that need one.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message

internal object MessageNoOp : (Message) -> Unit {
    override fun invoke(it: Message) {
    }
}
