/*
 * Dialog action that calls the stored callback with true and then returns true.
 */
package com.aldenix.core.fragment.podcast

import android.app.Dialog

class DeleteConfirmDialogAction(
    private val function: (allowToRemove: Boolean) -> Unit
) : Function1<Dialog, Boolean> {
    override fun invoke(it: Dialog): Boolean {
        function(true)
        return true
    }
}
