/*
 * Deletes the forum entries of a list through the local DAO, ignores entries of other stream
 * types, and passes the whole list on unchanged.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dao.ForumDao
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import java.util.concurrent.Callable

internal class FeedForumsMonitorRemoveLocals(
    private val dao: ForumDao,
    private val entries: List<Pair<String, StreamBase>>): Callable<List<Pair<String, StreamBase>>> {

    override fun call(): List<Pair<String, StreamBase>> {
        dao.deleteAll(entries.mapNotNull { it.second as? Forum })
        return entries
    }
}
