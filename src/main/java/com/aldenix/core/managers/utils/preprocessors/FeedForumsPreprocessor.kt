/*
 * Extends the message stream preprocessor so that messages from a forum's feed show the forum's
 * name and image and are flagged as feed admin. It keeps a weak reference to the first proxy that
 * update receives. When update(forum) gets a forum differing in name, image or feed id, it stores
 * that forum and asks the proxy to reload all records.
 */
package com.aldenix.core.managers.utils.preprocessors

import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import java.lang.ref.WeakReference

class FeedForumsPreprocessor(private var forum: Forum?,isComments : Boolean) : MessageStreamPreprocessor(false,isComments) {
    private var weakProxy = WeakReference<CollectionMonitorProxy<String, Message>>(null)

    override fun update(
        proxy: CollectionMonitorProxy<String, Message>,
        value: CollectionMonitor.Record<String, Message>
    ) {
        // The parent steps run first, so for matching messages the forum's name and image below
        // replace any admin user data the parent set.
        super.update(proxy, value)
        // Only the first proxy is kept; later proxies do not replace it while it is still
        // reachable.
        if(weakProxy.get() == null) {
            weakProxy = WeakReference(proxy)
        }
        val message = value.value ?: return
        val updatedForum = this.forum ?: return

        // A null or empty feed id matches no message, so nothing is relabelled.
        if(!updatedForum.feedId.isNullOrEmpty() && message.feedID == updatedForum.feedId) {
            message.displayName = updatedForum.feedName
            message.displayThumb = updatedForum.groupImage
            message.isFeedAdmin = true
        }
    }

    fun update(forum: Forum) {
        val prevForum = this.forum
        if(prevForum == null){
            this.forum = forum
            weakProxy.get()?.reloadAll()
        } else if (
            prevForum.feedName == forum.feedName
                && prevForum.groupImage == forum.groupImage
                && prevForum.feedId == forum.feedId
        ) {
            //equal
        } else {
            this.forum = forum
            weakProxy.get()?.reloadAll()
        }
    }
}
