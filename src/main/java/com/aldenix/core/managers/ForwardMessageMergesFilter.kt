/*
 * Removes merge-type messages from a list, keeping those whose numType is null or differs from
 * PacketBase.TYPE_MERGE, in their original order.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import io.reactivex.functions.Function

object ForwardMessageMergesFilter : Function<List<Message>, List<Message>> {

    override fun apply(list: List<Message>): List<Message> = list.filter { it.numType == null || it.numType != PacketBase.TYPE_MERGE }
}
