/*
 * Calls the button's handler with the dialog and a fixed index of 0, then dismisses the dialog
 * only when the handler returns true.
 */
package com.aldenix.core.ui.utils

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

class LeaveAlertButtonClickListener(
    private val button: PopupUtils.Builder.Button,
    private val view: TextView,
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = weakDialog?.get()
        if (dialog != null) if (button.click.click(dialog, 0)) PopupUtils.dismiss(dialog)
    }
}
