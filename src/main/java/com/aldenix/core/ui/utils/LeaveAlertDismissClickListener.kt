/*
 * Closes the dialog through PopupUtils.dismiss on click; once the weak reference is cleared, the
 * click has no effect.
 */
package com.aldenix.core.ui.utils

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

class LeaveAlertDismissClickListener(
    private val button: TextView,
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = weakDialog?.get()
        if (dialog != null) {
            PopupUtils.dismiss(dialog)
        }
    }

}
