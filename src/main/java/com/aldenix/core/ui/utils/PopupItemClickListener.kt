/*
 * Passes a popup item's click to its button handler along with that item's own index, so one
 * handler can tell items apart, and dismisses the dialog only when the handler returns true.
 */
package com.aldenix.core.ui.utils

import android.view.View
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class PopupItemClickListener(
    private val button: PopupUtils.Builder.Button,
    private val isGroup: Boolean,
    private val index: Int,
    private val builder: PopupUtils.Builder,
    private val vertical: Ref.BooleanRef,
    private val weakDialog: WeakReference<PopupUtils.ImmersiveDialog>,
    private val dp: Float
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = weakDialog?.get()
        if (dialog != null) if (button.click.click(dialog, index)) PopupUtils.dismiss(dialog)
    }
}
