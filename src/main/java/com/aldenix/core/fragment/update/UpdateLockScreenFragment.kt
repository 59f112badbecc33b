/*
 * Full-screen lock shown for an update, whose only action sends the user to the app page cached in
 * SHConfigManager. The button builds a VIEW intent for that page and tries it in the Play Store
 * app first. If that fails, it falls back to any app that can open the page.
 */
package com.aldenix.core.fragment.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.managers.SHConfigManager
import java.lang.ref.WeakReference

class UpdateLockScreenFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lock_screen_layout, container, false).also{
            bindWidget(it)
        }
    }

    override fun handlesTopPaddingItself(): Boolean {
        return true
    }

    private fun bindWidget(root: View){
        val fragRef = WeakReference(this)
        val btnNext = root.findViewById<Button>(R.id.tvNext)

        btnNext.setOnClickListener {
            fragRef.get()?.apply {
                // If no app page is cached, the click does nothing.
                SHConfigManager.cachedAppPage?.let {page ->
                    val update = Intent(Intent.ACTION_VIEW).setData(page)
                    update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    update.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    update.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    // Prefer the Play Store app, fall back to any handler of the page
                    try {
                        // The copy keeps the data and flags of update, and setPackage limits it to
                        // the Play Store; startActivity throws ActivityNotFoundException when that
                        // package is missing or cannot handle it.
                        val googlePlay = Intent(update).setPackage("com.android.vending")
                        startActivity(googlePlay)
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(update)
                    }
                }
            }
        }
    }
}
