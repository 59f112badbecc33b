/*
 * Click listener calling the presenter's openPodcastSettingFragment, ignored if the fragment or
 * presenter is gone.
 */
package com.aldenix.core.fragment.podcast

import android.view.View
import java.lang.ref.WeakReference

class OpenPodcastSettingClickListener(
    private val wSelf: WeakReference<FeedPodcastsFragment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        wSelf.get()?.presenter?.openPodcastSettingFragment()
    }
}
