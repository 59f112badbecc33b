/*
 * Swipe-action handler for one podcast: it returns false without calling the callback if the
 * fragment is gone, and otherwise reports true.
 */
package com.aldenix.core.fragment.podcast

import com.aldenix.core.model.Podcast
import com.aldenix.core.ui.utils.SwipeActions
import java.lang.ref.WeakReference

class DeleteActionListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>,
    private val podcast: Podcast
) : Function2<SwipeActions.Action, (allowToRemove: Boolean) -> Unit, Boolean> {
    override fun invoke(action: SwipeActions.Action, function: (allowToRemove: Boolean) -> Unit): Boolean {
        val self = wSelf.get() ?: return false
        // The callback gets true before clearStore is called, so it runs even when presenter is
        // null.
        function(true)
        self.presenter?.clearStore(podcast)
        return true
    }
}
