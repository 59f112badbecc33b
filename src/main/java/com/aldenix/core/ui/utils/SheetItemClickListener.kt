/*
 * Forwards a sheet item's click to its button handler with the item's index; the dialog is
 * dismissed only if it is still reachable and the handler returns true.
 */
package com.aldenix.core.ui.utils

import android.view.View
import java.lang.ref.WeakReference

class SheetItemClickListener(
    private val button: PopupUtils.Builder.Button,
    private val index: Int,
    private val builder: PopupUtils.Builder,
    private val dp: Float,
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = weakDialog?.get()
        if (dialog != null) if (button.click.click(dialog, index)) PopupUtils.dismiss(dialog)
    }
}
