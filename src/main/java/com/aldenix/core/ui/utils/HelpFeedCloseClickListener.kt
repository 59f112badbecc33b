/*
 * On click, dismisses the dialog through PopupUtils.dismiss if the weak reference still yields it;
 * otherwise the click is ignored.
 */
package com.aldenix.core.ui.utils

import android.view.View
import java.lang.ref.WeakReference

class HelpFeedCloseClickListener(
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = weakDialog?.get()
        if (dialog != null) {
            PopupUtils.dismiss(dialog)
        }
    }
}
