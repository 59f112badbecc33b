/*
 * Gives short internal names to the merged string-keyed stream monitor and to the String-sorted
 * TreeMap collections that hold channel, feed-forum and merged monitors, so other manager code can
 * name them briefly.
 */
@file:JvmName("SHChannelManagerKt")

package com.aldenix.core.managers

import com.aldenix.core.managers.SHChannelManager.ChannelMonitor
import com.aldenix.core.managers.SHChannelManager.FeedForumsMonitor
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.MergedMonitor
import java.util.TreeMap

internal typealias MsgMonitor = MergedMonitor<String, StreamBase>
internal typealias ChannelMonitorCollection = TreeMap<String, ChannelMonitor>
internal typealias FeedForumsMonitorCollection = TreeMap<String, FeedForumsMonitor>
internal typealias MergedMonitorCollection = TreeMap<String, MergedMonitor<String, StreamBase>>
