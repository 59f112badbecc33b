/*
 * Dismisses the weakly held dialog through PopupUtils.dismiss on click, and does nothing if the
 * dialog has already been collected.
 */
package com.aldenix.core.ui.utils

import android.view.View
import java.lang.ref.WeakReference

class DeepLinkCloseClickListener(
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = weakDialog?.get()
        if (dialog != null) {
            PopupUtils.dismiss(dialog)
        }
    }
}
