/*
 * Tracks whether the list should stick to the top: reaching the top sets stickToTop on a scroll
 * state change or an active scroll, while scrolling down away from both ends clears it.
 */
package com.aldenix.core.fragment.podcast

import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class FeedPodcastsScrollListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val self = wSelf.get() ?: return
        if (!recyclerView.canScrollVertically(-1)) { //scrolled to the top
            self.stickToTop = true
        }
    }
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val self = wSelf.get() ?: return
        // Callbacks that arrive while the list is idle are ignored, so they change neither
        // stickMessageId nor stickToTop.
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            return
        }
        // Any active scroll drops the stored message to stick to.
        self.stickMessageId = null
        if (!recyclerView.canScrollVertically(-1)) { //scrolled to the top
            self.stickToTop = true
            return
        }
        if (recyclerView.canScrollVertically(1)) { //not at the bottom yet
            if (dy > 0) { //scrolling down
                self.stickToTop = false
            }
        }
    }
}
