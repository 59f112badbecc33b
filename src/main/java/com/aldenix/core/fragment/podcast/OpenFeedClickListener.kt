/*
 * Click listener calling the presenter's openFeed, ignored when the fragment or its presenter is
 * gone.
 */
package com.aldenix.core.fragment.podcast

import android.view.View
import java.lang.ref.WeakReference

class OpenFeedClickListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        wSelf.get()?.presenter?.openFeed()
    }
}
