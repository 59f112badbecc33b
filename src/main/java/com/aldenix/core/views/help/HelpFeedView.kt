/*
 * Shows a help header with a welcome text, a subtitle and two actions, search and profile, and
 * reports taps on either action to an optional Listener. Every constructor funnels into init,
 * which inflates the layout, looks up the child views and wires clicks through a weak reference,
 * so a tap reaches the listener only while the view is still reachable and a listener is set.
 * updateProfileIcon can be called at any time after construction to load a square profile image
 * sized from a dimension resolved in init.
 */
package com.aldenix.core.views.help

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.R
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.UiUtil
import java.lang.ref.WeakReference

class HelpFeedView : ConstraintLayout {

    interface Listener {
        fun onSearchClick(help: HelpFeedView)
        fun onProfileClick(help: HelpFeedView)
    }

    /**
     * Read at click time rather than captured, so a listener assigned or replaced after
     * construction still receives taps; null drops them.
     */
    var listener: Listener? = null
    private var tvWelcome: TextView? = null
    private var tvSubTitle: TextView? = null

    private var ivSearch: ImageView? = null
    private var ivProfile: SimpleDraweeView? = null

    private var tvSearch: TextView? = null
    private var tvProfile: TextView? = null
    /**
     * Edge in pixels of the square profile image request; it is 0 only until init runs, which
     * happens in every constructor.
     */
    private var thumbnailSize = 0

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
        inflate(context, R.layout.help_feed_layout, this)
        tvWelcome = findViewById(R.id.welcome)
        tvSubTitle = findViewById(R.id.sub_title)

        ivSearch = findViewById(R.id.search_icon)
        tvSearch = findViewById(R.id.search_title)
        ivProfile = findViewById(R.id.profile_help_feed)
        tvProfile = findViewById(R.id.profile_title)

        // Weak reference so the click listeners don't keep the view alive
        val ref = WeakReference<HelpFeedView>(this)
        UiUtil.setOnClickListener(
            View.OnClickListener {
                val self = ref.get() ?: return@OnClickListener
                self.listener?.onProfileClick(self)
            },
            ivProfile, tvProfile
        )

        UiUtil.setOnClickListener(
            View.OnClickListener {
                val self = ref.get() ?: return@OnClickListener
                self.listener?.onSearchClick(self)
            },
            ivSearch, tvSearch
        )
        thumbnailSize = context.resources.getDimensionPixelSize(R.dimen.default_thumbnail_size)
    }

    fun updateProfileIcon(link: String?, thumb64: String?) {
        ivProfile?.let {
            // Does nothing if the layout has no profile_help_feed view. The request uses the small
            // cache and a square resize, so a dimension of 96 px gives a 96 by 96 target, with
            // thumb64 handed over as the thumbnail.
            FrescoHelper.loadInto(it).cache(ImageRequest.CacheChoice.SMALL).uri(link)
                .thumbnail(thumb64)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load()
        }
    }
}
