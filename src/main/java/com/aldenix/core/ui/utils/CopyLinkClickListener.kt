/*
 * On click, switches the copy control into its copied look and passes the text to
 * SHShareManager.copy along with a link-copied message.
 */
package com.aldenix.core.ui.utils

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.aldenix.core.R
import com.aldenix.core.managers.SHShareManager
import java.lang.ref.WeakReference

class CopyLinkClickListener(
    private val tvCopyBg: View,
    private val weakIvCopy: WeakReference<ImageView>,
    private val weakTvCopy: WeakReference<TextView>,
    private val text: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The background view is held strongly, so it is always shown; the icon and label are held
        // weakly and are skipped if they have already been collected.
        tvCopyBg.visibility = View.VISIBLE
        weakIvCopy?.get()?.setColorFilter(
            ContextCompat.getColor(v.context, R.color.reply_grey),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
        weakTvCopy?.get()?.setTextColor(Color.WHITE)
        weakTvCopy?.get()?.text = v.context.getString(R.string.copied)

        // The copy call runs even when the icon and label are gone, so the text is handed over on
        // every click.
        SHShareManager.copy(
            v.context,
            text,
            v.context.getString(R.string.link_copied)
        )
    }

}
