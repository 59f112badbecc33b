/*
 * Forwards a click to the fragment's popBack, and does nothing once the weak reference is cleared.
 */
package com.aldenix.core.fragment.podcast

import android.view.View
import java.lang.ref.WeakReference

class BackClickListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        wSelf.get()?.popBack()
    }
}
