/*
 * Forwards a button click to the button's handler with the dialog and its current state value, and
 * dismisses the dialog only when the handler returns true.
 */
package com.aldenix.core.ui.utils

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

class AppearanceButtonClickListener(
    private val button: PopupUtils.Builder.Button,
    private val view: TextView,
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = weakDialog?.get()
        if (dialog != null) if (button.click.click(dialog, dialog.state.state)) PopupUtils.dismiss(
            dialog
        )
    }
}
