/*
 * Drives the feed header from the app bar's collapse: each offset change sets the chat frame's
 * bottom margin, the feed image's scale and shift, and both toolbars' alpha, then stores the state
 * on the fragment and refreshes its back button.
 */
package com.aldenix.core.fragment.podcast

import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import java.lang.ref.WeakReference

class FeedPodcastsOffsetListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>,
    private val chatFrame: LinearLayout,
    private val bigToolbar: View,
    private val toolbar: View?
) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val self = wSelf.get() ?: return
        self.podcastList ?: return
        if (appBarLayout == null) {
            return
        }
        val params = chatFrame
            .layoutParams as CoordinatorLayout.LayoutParams
        // With a scroll range of 200 and an offset of -50, state is 150, the part of the header
        // still expanded.
        val state = appBarLayout.totalScrollRange + verticalOffset

        val previousState = params.bottomMargin
        params.bottomMargin = state
        // Only request a layout when the margin really changed, not on every callback.
        if (previousState != params.bottomMargin) {
            chatFrame.requestLayout()
        }

        // Gives 1 when expanded and 0 when collapsed; here -50 / 200 + 1 = 0.75.
        var offset = Math.abs(verticalOffset * 1F / appBarLayout.totalScrollRange + 1)

        // A zero scroll range gives NaN or infinity, so treat it as fully expanded.
        if (offset > 1 || offset.isNaN()) {
            offset = 1F
        }

        // Shrink the feed image towards the top-right corner as the header collapses
        self.feedImage?.let { view ->
            val minScale = 0.53F
            // At 0.75, scale is about 0.88 and shift about 0.06 of the view's size.
            val scale = (1F - minScale) * offset + minScale
            val shift = (1F - scale) * 0.5F
            view.scaleY = scale
            view.scaleX = scale
            view.translationX = view.width * shift
            view.translationY = -view.height * shift
        }

        bigToolbar.alpha = offset
        toolbar?.alpha = 1F - offset

        self.headerState = state
        self.updateBackButton()
    }
}
