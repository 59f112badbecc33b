/*
 * Turns forum snapshots into forums that are marked remote, hashed and typed as forum, and upserts
 * them through the DAO. It returns each forum's id, the forum and whether its row result was
 * non-negative.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.db.dao.ForumDao
import com.aldenix.core.fpc.getHash
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import java.util.concurrent.Callable

internal class FeedForumsMonitorMapSnapshots(
    private val snapshots: List<DataSnapshot>,
    private val dao: ForumDao): Callable<List<Triple<String, StreamBase, Boolean>>> {

    override fun call(): List<Triple<String, StreamBase, Boolean>> {
        // Snapshots that cannot be parsed into a forum are skipped
        val forums = snapshots.map {
            try {
                it.getValue(Forum::class.java)
            } catch (err: Exception) {
                null
            }?.apply {
                this.isRemote = true
                this.hash0 = it.getHash()
                this.groupType = ChannelType.toCommonType(ChannelType.FORUM)
                fixPrivate()
            }
        }.mapNotNull { it }

        return dao
            .upsertAll(forums)
            .mapIndexed { index, row ->  Triple(forums[index].id, forums[index], row >= 0) }
    }
}
