/*
 * On click, reports state 0 to the dialog's state holder, selects the light switch and clears the
 * dark one; if the dialog has been collected, nothing changes.
 */
package com.aldenix.core.ui.utils

import android.view.View
import java.lang.ref.WeakReference

class LightThemeClickListener(
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>,
    private val lSwitch: View,
    private val dSwitch: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = weakDialog?.get()
        if (dialog != null) {
            dialog.state.onStateChanged(0)
            lSwitch.isSelected = true
            dSwitch.isSelected = false
        }
    }

}
