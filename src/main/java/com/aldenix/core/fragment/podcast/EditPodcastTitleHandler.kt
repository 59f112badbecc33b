/*
 * Dialog action that has the fragment's presenter edit the bound podcast's title; it skips the
 * call when fragment or presenter is null and still returns true.
 */
package com.aldenix.core.fragment.podcast

import android.app.Dialog
import com.aldenix.core.model.Podcast
import java.lang.ref.WeakReference

class EditPodcastTitleHandler(
    private val wSelf: WeakReference<FeedPodcastsFragment>,
    private val podcast: Podcast
) : Function1<Dialog, Boolean> {
    override fun invoke(it: Dialog): Boolean {
        wSelf.get()?.presenter?.editPodcastTitle(podcast)
        return true
    }
}
