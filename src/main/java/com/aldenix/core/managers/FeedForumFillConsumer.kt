/*
 * Copies a feed's identity, images and palette onto a forum so that the forum carries its parent
 * feed's display data.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import io.reactivex.functions.Consumer

internal class FeedForumFillConsumer(
    private val forum: Forum,
    private val category: Category?
): Consumer<Feed> {

    override fun accept(feed: Feed) {
        feed.let {
            forum.feedId = it.id
            forum.feedName = it.name
            // Without a category, the id falls back to one built from the feed, so feed id abc
            // gives feed_abc.
            forum.categoryId = category?.uid ?: "feed_${it.id}"
            forum.groupImage = it.groupImage
            forum.backgroundImage = it.backgroundImage
            forum.palette = it.palette?.combinedPalette
            forum.thumb64 = it.thumb64
        }
    }
}
