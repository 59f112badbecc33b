package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.StreamBase

import io.reactivex.functions.Function

import kotlin.Pair
import kotlin.Triple

/**
 * Pairs the resolved channel with the third element of the link triple.
 */
internal class ResolveDynamicLinkPairFunction(private val s: Triple<String, ChannelType, String>)
    : Function<StreamBase, Pair<StreamBase, String>> {

    override fun apply(channel: StreamBase): Pair<StreamBase, String> = Pair(channel, s.third)
}
