/*
 * Runs when deletion is confirmed, using the fragment held weakly by the owning
 * DeleteActionHandler.
 */
package com.aldenix.core.fragment.podcast

import android.app.Dialog

class DeleteConfirmHandler constructor(val owner: DeleteActionHandler, val function: (Boolean) -> Unit) : (Dialog) -> Boolean {
    override fun invoke(dialog: Dialog): Boolean {
        val fragment = owner.wSelf.get()
        if (fragment != null) {
            // A null presenter skips deletion, but the swipe callback still receives true.
            fragment.presenter?.deletePodcast(owner.podcast)
            function.invoke(true)
            return true
        }
        return false
    }
}
