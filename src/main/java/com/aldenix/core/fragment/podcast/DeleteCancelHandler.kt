package com.aldenix.core.fragment.podcast

import android.app.Dialog

/**
 * Cancels removal by passing false to the stored callback.
 */
class DeleteCancelHandler(
    private val function: (allowToRemove: Boolean) -> Unit
) : Function1<Dialog, Boolean> {
    /**
     * Always reports false to the callback, then returns true.
     */
    override fun invoke(it: Dialog): Boolean {
        function(false)
        return true
    }
}
