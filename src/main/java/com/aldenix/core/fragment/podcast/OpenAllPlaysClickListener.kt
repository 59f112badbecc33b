/*
 * Click listener calling the presenter's openAllPlaysFragment with null, ignored if fragment or
 * presenter is gone.
 */
package com.aldenix.core.fragment.podcast

import android.view.View
import java.lang.ref.WeakReference

class OpenAllPlaysClickListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        wSelf.get()?.presenter?.openAllPlaysFragment(null)
    }
}
