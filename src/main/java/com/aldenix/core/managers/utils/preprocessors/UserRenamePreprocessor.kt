/*
 * Overrides users' displayed names and images from a local map of user id to Rename. rename stores
 * an entry and, when it changed, asks the remembered proxy to reload everything. That reload runs
 * update on each record and patches matching users in place. cleanup and remove do nothing, and no
 * entry is ever taken out of the map.
 */
package com.aldenix.core.managers.utils.preprocessors

import com.aldenix.core.model.User
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import java.lang.ref.WeakReference

class UserRenamePreprocessor : CollectionMonitorProxy.Preprocessor<String, User>() {
    /**
     * Captured on the first update only, and replaced only after the held proxy has been
     * collected.
     */
    private var weakProxy = WeakReference<CollectionMonitorProxy<String, User>>(null)
    private val mapping = HashMap<String, Rename>()

    override fun cleanup(proxy: CollectionMonitorProxy<String, User>) {
    }

    override fun update(proxy: CollectionMonitorProxy<String, User>, value: CollectionMonitor.Record<String, User>) {
        if( weakProxy.get() == null ) {
            weakProxy = WeakReference(proxy)
        }
        val user = value.value ?: return
        val rename = mapping[user.uid] ?: return
        // A null name keeps the existing name fields, but a null image or thumb64 sets all three
        // matching fields to null.
        user.firstName = rename.name ?: user.firstName
        user.userName = rename.name ?: user.userName
        user.feedName = rename.name ?: user.feedName
        user.profileImage = rename.image
        user.forumImage = rename.image
        user.feedImage = rename.image
        user.profileThumb64 = rename.thumb64
        user.forumThumb64 = rename.thumb64
        user.feedThumb64 = rename.thumb64
    }

    override fun remove(proxy: CollectionMonitorProxy<String, User>, value: CollectionMonitor.Record<String, User>) {
    }

    fun rename(userId: String, rename: Rename) {
        // Rename is a data class, so an equal entry compares by value and skips the reload.
        if( mapping[userId] == rename ) return
        mapping[userId] = rename
        weakProxy.get()?.reloadAll()
    }

    data class Rename(val name: String?, val image: String?, val thumb64: String?)
}
