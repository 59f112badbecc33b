/*
 * Declares a view that switches between forum and category layouts, with an admin flag for each.
 * It receives counts, the feed, the category, empty-list state and palette-based styling for its
 * header and chat areas.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.model.base.StreamPalette

interface FeedForumsFragmentView: IBaseUiView {

    fun setupAsForums(isAdmin: Boolean)
    fun setupAsCategories(isAdmin: Boolean)
    /**
     * The three counts arrive together, so the implementation receives all three in one call.
     */
    fun countsUpdated(posts: Int, members: Int, forums: Int)
    fun updateFeed(feed: Feed?)
    fun updateEmptyList(visible: Boolean)
    fun getTextForCreateForumProfileFirst(): String
    fun updateCategory(category: Category?)
    /**
     * Palette may be null while state is always given, and setChatBackground below takes the same
     * three arguments.
     */
    fun setHeaderBackground(url: String?, palette: StreamPalette?, state: StreamPalette.State)
    fun setChatBackground(url: String?, palette: StreamPalette?, state: StreamPalette.State)
    fun updatePalette(palette: StreamPalette?, state: StreamPalette.State)

}
