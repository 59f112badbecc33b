/*
 * On click, reports state 1 to the dialog's state holder, selects the dark switch and clears the
 * light one; if the dialog has been collected, nothing changes.
 */
package com.aldenix.core.ui.utils

import android.view.View
import java.lang.ref.WeakReference

class DarkThemeClickListener(
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>,
    private val lSwitch: View,
    private val dSwitch: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = weakDialog?.get()
        if (dialog != null) {
            dialog.state.onStateChanged(1)
            lSwitch.isSelected = false
            dSwitch.isSelected = true
        }
    }

}
