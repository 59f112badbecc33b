/*
 * Dialog action handing the detected text's value to the fragment's openPhoneIntent; it returns
 * true even when the fragment is gone and nothing is opened.
 */
package com.aldenix.core.fragment.podcast

import android.app.Dialog
import com.aldenix.core.helper.tagging.TextControllerDetector
import java.lang.ref.WeakReference

class OpenPhoneDialogAction(
    private val wSelf: WeakReference<FeedPodcastsFragment>,
    private val textObject: TextControllerDetector.TextObject
) : Function1<Dialog, Boolean> {
    override fun invoke(dialog: Dialog): Boolean {
        wSelf.get()?.openPhoneIntent(textObject.value)
        return true
    }
}
