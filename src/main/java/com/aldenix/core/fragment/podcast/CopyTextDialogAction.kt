/*
 * Dialog action that copies the detected text's value through the fragment's copyTextToClipboard,
 * passing null as the second argument, and returns true even when the fragment is gone.
 */
package com.aldenix.core.fragment.podcast

import android.app.Dialog
import com.aldenix.core.helper.tagging.TextControllerDetector
import java.lang.ref.WeakReference

class CopyTextDialogAction(
    private val wSelf: WeakReference<FeedPodcastsFragment>,
    private val textObject: TextControllerDetector.TextObject
) : Function1<Dialog, Boolean> {
    override fun invoke(dialog: Dialog): Boolean {
        wSelf.get()?.copyTextToClipboard(textObject.value, null)
        return true
    }
}
