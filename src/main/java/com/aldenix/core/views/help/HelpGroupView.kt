/*
 * Shows a group help header with a single create action and forwards taps on its icon or title to
 * an optional Listener. init inflates the layout, finds the child views and wires the click
 * through a weak reference, so a tap reaches the listener only while the view is still reachable
 * and a listener is set. updatePalette recolors the header texts and the create icon to white or
 * black depending on the palette.
 */
package com.aldenix.core.views.help

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.aldenix.core.R
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.model.base.StreamPalette
import java.lang.ref.WeakReference

class HelpGroupView : ConstraintLayout {

    interface Listener {
        fun onCreateClick(help: HelpGroupView)
    }

    var listener: Listener? = null
    private var tvWelcome: TextView? = null
    private var tvSubTitle: TextView? = null
    private var ivCreate: ImageView? = null
    private var tvCreate: TextView? = null
    private var tvBottom: TextView? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        inflate(context, R.layout.help_group_layout, this)
        tvWelcome = findViewById(R.id.welcome)
        tvSubTitle = findViewById(R.id.sub_title)

        ivCreate = findViewById(R.id.group_icon)
        tvCreate = findViewById(R.id.group_title)
        tvBottom = findViewById(R.id.bottom_title)

        // Weak reference so the click listener doesn't keep the view alive
        val ref = WeakReference<HelpGroupView>(this)

        // The icon and the title share one listener, so a tap on either reports the same
        // onCreateClick.
        UiUtil.setOnClickListener(
            View.OnClickListener {
                val self = ref.get() ?: return@OnClickListener
                self.listener?.onCreateClick(self)
            },
            ivCreate, tvCreate
        )
    }

    fun updatePalette(palette: StreamPalette?) {
        // A null palette falls back to black, the same as a palette that reports dark text; only a
        // palette without dark text gives white.
        var color: Int
        if (palette != null
            && !StreamPalette.isDarkText(palette)
        ) {
            color = ContextCompat.getColor(context, R.color.white)
        } else {
            color = ContextCompat.getColor(context, R.color.black)
        }
        tvWelcome?.let {
            it.setTextColor(color)
        }
        tvSubTitle?.let {
            it.setTextColor(color)
        }
        tvCreate?.let {
            it.setTextColor(color)
        }
        // setColorFilter tints the create icon to the same color as the labels.
        ivCreate?.let {
            it.setColorFilter(color)
        }
    }
}
