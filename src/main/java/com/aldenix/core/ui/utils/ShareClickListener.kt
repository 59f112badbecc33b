/*
 * Hands the fixed text and the clicked view's context to SHShareManager.share on each click.
 */
package com.aldenix.core.ui.utils

import android.view.View
import com.aldenix.core.managers.SHShareManager

class ShareClickListener(
    private val text: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        SHShareManager.share(
            v.context,
            text
        )
    }

}
