/*
 * Swipe edit action that reports true to the swipe callback before asking the fragment to edit the
 * podcast. It returns false without calling either when the fragment is gone.
 */
package com.aldenix.core.fragment.podcast

import com.aldenix.core.model.Podcast
import com.aldenix.core.ui.utils.SwipeActions

import java.lang.ref.WeakReference

class EditActionHandler constructor(val wSelf: WeakReference<FeedPodcastsFragment>, val podcast: Podcast) : (SwipeActions.Action, (Boolean) -> Unit) -> Boolean {
    override fun invoke(action: SwipeActions.Action, function: (Boolean) -> Unit): Boolean {
        val fragment = wSelf.get()
        if (fragment != null) {
            function.invoke(true)
            fragment.askForEdit(podcast)
            return true
        }
        return false
    }
}
