/*
 * Adapts a dialog-only lambda to PopupUtils.OnClickListener, dropping the index and returning the
 * lambda's result.
 */
package com.aldenix.core.ui.utils

import android.app.Dialog

class ButtonWrapClickListener(
    private val block: (Dialog) -> Boolean
) : PopupUtils.OnClickListener {

    override fun click(d: Dialog, index: Int): Boolean {
        return block(d)
    }

}
