/*
 * Describes navigation to a feed's podcast screen, adding a display mode, an optional podcast
 * category and a library flag to the base stream arguments. The secondary constructors default to
 * ALL_PODCAST, no category and libraryMode false. A hint is set separately through hint(), which
 * writes into weakArgs rather than into the Bundle built here. The companion getters decode each
 * key and supply defaults for missing values.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.model.Feed
import com.aldenix.core.model.PodcastCategory
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

import org.parceler.Parcels

class ActionToFeedPodcasts(feed: Feed, private val mode: Mode, private val category: PodcastCategory?, private val libraryMode: Boolean) : BaseStreamAction(feed) {

    constructor(feed: Feed, libraryMode: Boolean) : this(feed, Mode.ALL_PODCAST, null, libraryMode)
    constructor(feed: Feed) : this(feed, false)
    constructor(feed: Feed, mode: Mode, category: PodcastCategory?) : this(feed, mode, category, false)

    override fun getArguments(): Bundle? {
        return (super.getArguments() ?: Bundle()).apply {
            putBoolean(KEY_LIBRARY_MODE, libraryMode)
            // The mode travels as its ordinal, so reordering Mode changes what getMode decodes;
            // CATEGORY_PODCAST, for example, is stored as 2.
            putInt(KEY_MODE, mode.ordinal)
            category?.let {
                putParcelable(KEY_CATEGORY, Parcels.wrap(it))
            }
        }
    }

    /**
     * Passing null clears any previously set hint, and the action itself is returned so the call
     * can be chained after a constructor.
     */
    fun hint(hint: Hint?): ActionToFeedPodcasts{
        hint?.let {
            weakArgs.putInt(KEY_HINT, it.ordinal)
        } ?: weakArgs.remove(KEY_HINT)
        return this
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_feedPodcastsFragment
    }

    companion object {

        private const val KEY_HINT = "KEY_HINT"
        private const val KEY_MODE = "KEY_MODE"
        private const val KEY_CATEGORY = "KEY_CATEGORY"
        private const val KEY_LIBRARY_MODE = "KEY_LIBRARY_MODE"

        /**
         * A missing key or a null bundle reads as -1, which falls back to ALL_PODCAST.
         */
        @JvmStatic
        fun getMode(b: Bundle?): Mode = b?.getInt(KEY_MODE, -1)?.let { if (it < 0) null else Mode.values()[it] } ?: Mode.ALL_PODCAST

        @JvmStatic
        fun getCategory(b: Bundle?) = b?.getParcelable<Parcelable>(KEY_CATEGORY)?.let { Parcels.unwrap<PodcastCategory>(it) }

        @JvmStatic
        fun isLibraryMode(b: Bundle?): Boolean = b?.getBoolean(KEY_LIBRARY_MODE, false) ?: false

        @JvmStatic
        fun getHint(b: Bundle?) = b?.getInt(KEY_HINT, -1)?.let { if (it < 0) null else Hint.values()[it] }

    }

    enum class Mode{
        ALL_PODCAST, CATEGORY_LIST, CATEGORY_PODCAST
    }

    enum class Hint{
        IGNORE_GUIDE
    }

}
