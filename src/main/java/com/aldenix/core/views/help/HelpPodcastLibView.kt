/*
 * Inflates a help layout with a welcome line, a subtitle and a search icon with its title, and
 * keeps references to those four children. Taps on the search icon or title go to the optional
 * listener, and updatePalette recolors all four in black or white to match a stream palette.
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

class HelpPodcastLibView: ConstraintLayout {

    /**
     * Receives search taps; while it is null, taps are ignored.
     */
    var listener: Listener? = null

    private var tvWelcome: TextView? = null
    private var tvSubTitle: TextView? = null

    private var ivSearch: ImageView? = null
    private var tvSearch: TextView? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * The layout must be inflated into this view before the findViewById lookups can find the
     * children.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        View.inflate(context, R.layout.help_podcast_lib_layout, this)

        tvWelcome = findViewById(R.id.welcome)
        tvSubTitle = findViewById(R.id.sub_title)

        ivSearch = findViewById(R.id.search_icon)
        tvSearch = findViewById(R.id.search_title)

        // The click listener only holds a weak reference to this view
        val reference = WeakReference(this)
        // One click listener is shared by the icon and the title, so tapping either one reports
        // the same search click.
        UiUtil.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val view = reference.get() ?: return
                view.listener?.onSearchClick(view)
            }
        }, ivSearch, tvSearch)
    }

    fun updatePalette(palette: StreamPalette?) {
        var color: Int
        // A null palette or dark text gives black. Because of the == true comparison, an
        // isDarkText result of false or null gives white.
        if (palette == null || StreamPalette.isDarkText(palette) == true) {
            color = ContextCompat.getColor(context, R.color.black)
        } else {
            color = ContextCompat.getColor(context, R.color.white)
        }

        // Any child missing from the layout is skipped by the safe calls, not treated as an error.
        tvWelcome?.setTextColor(color)
        tvSubTitle?.setTextColor(color)
        tvSearch?.setTextColor(color)
        ivSearch?.setColorFilter(color)
    }

    interface Listener {
        fun onSearchClick(help: HelpPodcastLibView)
    }
}
