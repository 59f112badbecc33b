/*
 * Shows a forum help header with search and create actions and a bottom description line that
 * embeds a settings icon, and forwards taps on each of the three to an optional Listener. init
 * inflates the layout, wires clicks through a weak reference, and builds two spannable copies of
 * the bottom text, one with a gray-tinted icon and one with a white-tinted icon, showing the gray
 * one first. updatePalette later picks between these copies and recolors every text and icon, so
 * it relies on init having prepared both spannables, which every constructor does.
 */
package com.aldenix.core.views.help

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.aldenix.core.R
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.ui.utils.ScalableDrawableSpan
import java.lang.ref.WeakReference

class HelpForumView : ConstraintLayout {

    interface Listener {
        fun onSearchClick(help: HelpForumView)
        fun onCreateClick(help: HelpForumView)
        fun onDescriptionClick(help: HelpForumView)
    }

    /**
     * Looked up on each tap, so a listener set after construction is used and null silently drops
     * clicks.
     */
    var listener: Listener? = null
    private var tvWelcome: TextView? = null
    private var tvSubTitle: TextView? = null

    private var ivSearch: ImageView? = null
    private var ivCreate: ImageView? = null

    private var tvSearch: TextView? = null
    private var tvCreate: TextView? = null
    private var tvBottom: TextView? = null

    /**
     * Both start empty and are replaced in init with copies of the bottom text; updatePalette only
     * swaps them into tvBottom, so switching palettes never rebuilds the spans.
     */
    private var whiteSpannable = SpannableString("")
    private var blackSpannable = SpannableString("")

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
        inflate(context, R.layout.help_forum_layout, this)
        tvWelcome = findViewById(R.id.welcome)
        tvSubTitle = findViewById(R.id.sub_title)

        ivSearch = findViewById(R.id.search_icon)
        tvSearch = findViewById(R.id.search_title)
        ivCreate = findViewById(R.id.forum_icon)
        tvCreate = findViewById(R.id.forum_title)
        tvBottom = findViewById(R.id.bottom_forum_title)

        // Weak reference so the click listeners don't keep the view alive
        val ref = WeakReference<HelpForumView>(this)

        UiUtil.setOnClickListener(
            View.OnClickListener {
                val self = ref.get() ?: return@OnClickListener
                self.listener?.onCreateClick(self)
            },
            ivCreate, tvCreate
        )

        UiUtil.setOnClickListener(
            View.OnClickListener {
                val self = ref.get() ?: return@OnClickListener
                self.listener?.onSearchClick(self)
            },
            ivSearch, tvSearch
        )

        // Only the bottom description line is clickable for this action, with no icon paired to
        // it.
        UiUtil.setOnClickListener(
            View.OnClickListener {
                val self = ref.get() ?: return@OnClickListener
                self.listener?.onDescriptionClick(self)
            },
            tvBottom
        )

        // Skipped entirely when the layout has no bottom_forum_title view, leaving both spannables
        // empty; the spans are built from the text the layout was inflated with.
        tvBottom?.let { textView ->
            textView.text.let {
                blackSpannable = SpannableString(it)
                whiteSpannable = SpannableString(it)
                // Both spans share the same scale and vertical alignment, so the gray and white
                // variants render at the same size and position.
                val scale = 0.2f;
                val verticalAlignRatio = 0.1f

                // The same drawable resource is loaded twice because each copy needs its own color
                // filter; each is mutated, since copies of one bitmap share their filter until then. A null
                // drawable leaves that span null.
                val blackDrawable = ContextCompat.getDrawable(context, R.drawable.ic_settings_inactive)?.mutate()
                var blackWidthSpan: ScalableDrawableSpan? = null
                if (blackDrawable != null) {
                    blackDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.strong_gray), PorterDuff.Mode.SRC_IN)
                    blackWidthSpan = ScalableDrawableSpan(blackDrawable, scale, verticalAlignRatio, 1.0f)
                }

                val whiteDrawable = ContextCompat.getDrawable(context, R.drawable.ic_settings_inactive)?.mutate()
                var widthSpan: ScalableDrawableSpan? = null
                if (whiteDrawable != null) {
                    whiteDrawable.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                    widthSpan = ScalableDrawableSpan(whiteDrawable, scale, verticalAlignRatio, 1.0f)
                }

                // Replace the "%icon%" placeholder with the settings icon
                val idx = it.indexOf("%icon%", 0, false)
                if (idx >= 0) {
                    blackSpannable.setSpan(blackWidthSpan, idx, idx + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    whiteSpannable.setSpan(widthSpan, idx, idx + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                // The gray variant is shown until updatePalette says the background needs light
                // text.
                textView.setText(blackSpannable)
            }
        }
    }

    fun updatePalette(palette: StreamPalette?) {
        var color: Int
        // A null palette, or one that reports dark text, takes the dark branch; only a palette
        // without dark text switches to white.
        if (palette != null
            && !StreamPalette.isDarkText(palette)
        ) {
            tvBottom?.let {
                it.text = whiteSpannable
            }
            tvBottom?.let {
                it.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            color = ContextCompat.getColor(context, R.color.white)
        } else {
            tvBottom?.let {
                it.text = blackSpannable
            }
            tvBottom?.let {
                // The bottom line uses strong_gray, matching its icon tint, while the other labels
                // and icons get black.
                it.setTextColor(ContextCompat.getColor(context, R.color.strong_gray))
            }
            color = ContextCompat.getColor(context, R.color.black)
        }
        tvWelcome?.let {
            it.setTextColor(color)
        }
        tvSubTitle?.let {
            it.setTextColor(color)
        }
        tvSearch?.let {
            it.setTextColor(color)
        }
        tvCreate?.let {
            it.setTextColor(color)
        }
        // Icons are tinted with setColorFilter so they follow the same color as the labels.
        ivCreate?.let {
            it.setColorFilter(color)
        }
        ivSearch?.let {
            it.setColorFilter(color)
        }
    }
}
