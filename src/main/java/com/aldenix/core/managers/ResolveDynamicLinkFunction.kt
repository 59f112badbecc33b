package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.StreamBase

import io.reactivex.MaybeSource
import io.reactivex.functions.Function

import kotlin.Pair
import kotlin.Triple

/**
 * Resolves a link triple of channel id and type to the remote channel plus its third element;
 * completes empty if no channel is found.
 */
internal object ResolveDynamicLinkFunction : Function<Triple<String, ChannelType, String>, MaybeSource<out Pair<StreamBase, String>>> {
    override fun apply(s: Triple<String, ChannelType, String>): MaybeSource<out Pair<StreamBase, String>> =
            SHChannelManager.getInstance().getRemoteChannel(s.first, s.second)
                    .map(ResolveDynamicLinkPairFunction(s))
}
