/*
 * Builds a Feed from the captured user's profile image, thumbnail and first name, and returns the
 * completable from SHOperationManager.createFeed.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Feed
import com.aldenix.core.model.User
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Creates the user's own feed from their profile data.
 */
class CreateUserFeedFunction(private val user: User): Function<User, CompletableSource> {

    /**
     * The emitted User is ignored; the feed is always built from the user given at construction.
     */
    override fun apply(it: User): CompletableSource {
        val feed = Feed().apply {
            groupImage = user.profileImage
            thumb64 = user.profileThumb64
            name = user.firstName
        }
        return SHOperationManager.createFeed(feed)
    }
}
