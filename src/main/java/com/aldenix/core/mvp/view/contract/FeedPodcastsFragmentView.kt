/*
 * Declares a view that lists podcasts or podcast categories in admin or library mode. Its caller
 * pushes single new items, with a join flag, or whole-list refresh signals, and then restores or
 * pins the scroll position. The view also takes counts, feed and category updates and palette
 * styling, and it opens links, email and phone intents for values the caller picks out.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Podcast
import com.aldenix.core.model.PodcastCategory
import com.aldenix.core.model.base.StreamPalette

interface FeedPodcastsFragmentView: IBaseUiView {

    fun restoreScroll()
    /**
     * Pins the list to the given Podcast, while restoreScroll above returns to a position the view
     * keeps itself.
     */
    fun stickToMessage(message: Podcast)
    /**
     * The join flag travels with each new item, and the same flag is passed to newMessageCome
     * below.
     */
    fun newCategoryCome(message: PodcastCategory, join: Boolean)
    fun newMessageCome(message: Podcast, join: Boolean)
    fun categoriesUpdated()
    fun messagesUpdated()
    /**
     * Only one of the two setup calls picks the adapter kind, and both take the same admin and
     * libraryMode flags.
     */
    fun setupPodcastAdapter(admin: Boolean, libraryMode: Boolean)
    fun setupPodcastCategoryAdapter(admin: Boolean, libraryMode: Boolean)
    fun updateCategory(category: PodcastCategory?)
    fun countsUpdated(episodes: Int, plays: Int)
    fun updateFeed(feed: Feed?)
    fun updateEmptyList(visible: Boolean)
    fun getTextForCreateForumProfileFirst(): String
    fun textSorryThisFeedNo(): String
    fun setHeaderBackground(url: String?, palette: StreamPalette?, state: StreamPalette.State)
    fun setChatBackground(url: String?, palette: StreamPalette?, state: StreamPalette.State)
    fun updatePalette(palette: StreamPalette?, state: StreamPalette.State)
    fun openLinkHtmlPage(url: String)
    fun openEmailIntent(value: String)
    fun openPhoneIntent(value: String)
    fun toggleJoin(visible: Boolean)

    /**
     * Returns an Int the caller asks for; its meaning is set by the implementation.
     */
    fun getPhotoEditRequest(): Int
}
