/*
 * Closes the dialog on click; because the dialog is held through a weak reference, a click after
 * it has been collected does nothing.
 */
package com.aldenix.core.ui.utils

import android.widget.TextView
import java.lang.ref.WeakReference
import android.view.View

class AppearanceDismissClickListener(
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
