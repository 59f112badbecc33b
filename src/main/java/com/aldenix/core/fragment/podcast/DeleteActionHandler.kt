/*
 * Handles a swipe-to-delete by showing a confirmation popup. Its cancel and delete buttons both
 * receive the swipe's completion callback, and the delete button reaches back into this handler
 * for the fragment and podcast.
 */
package com.aldenix.core.fragment.podcast

import com.aldenix.core.R
import com.aldenix.core.model.Podcast
import com.aldenix.core.ui.utils.PopupUtils
import com.aldenix.core.ui.utils.SwipeActions

import java.lang.ref.WeakReference

/**
 * owner is held strongly and only supplies strings, while wSelf supplies the context and dialog
 * registration.
 */
class DeleteActionHandler constructor(val owner: FeedPodcastsFragment, val wSelf: WeakReference<FeedPodcastsFragment>, val podcast: Podcast) : (SwipeActions.Action, (Boolean) -> Unit) -> Boolean {
    override fun invoke(action: SwipeActions.Action, function: (Boolean) -> Unit): Boolean {
        val fragment = wSelf.get()
        // True means the popup was shown, not that anything was deleted; false means the fragment
        // was collected.
        if (fragment != null) {
            PopupUtils.Builder(fragment.requireContext(), PopupUtils.DialogType.POPUP)
                    .body(owner.getString(R.string.delete_podcast_message))
                    .button(PopupUtils.ButtonStyle.NORMAL, owner.getString(R.string.cancel), DeleteCancelHandler(function))
                    .button(PopupUtils.ButtonStyle.DANGER, owner.getString(R.string.delete), DeleteConfirmHandler(this, function))
                    .build()
                    .let { fragment.registerDialog(it) }
                    .show()
            return true
        }
        return false
    }
}
