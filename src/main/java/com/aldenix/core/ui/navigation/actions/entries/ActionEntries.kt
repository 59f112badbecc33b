/*
 * Builds the navigation actions that start create and onboarding flows. Each method makes a fresh
 * or prefilled model object and wraps it in an edit, member or category action tagged with a
 * CreateEditFlow mode. Callers get a plain NavigationAction without knowing which destination
 * starts each flow.
 */
package com.aldenix.core.ui.navigation.actions.entries

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Category
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.User
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup
import com.aldenix.core.ui.navigation.actions.ActionToEditProfile
import com.aldenix.core.ui.navigation.actions.ActionToForumCategory
import com.aldenix.core.ui.navigation.actions.ActionToGroupMembers
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

import kotlin.jvm.JvmStatic

object ActionEntries {

    /**
     * Group creation starts at member selection with an empty Channel.
     */
    @JvmStatic
    fun createGroup(): NavigationAction {
        return ActionToGroupMembers(Channel(), CreateEditFlow.CREATE)
    }

    @JvmStatic
    fun createForum(): NavigationAction {
        return ActionToEditGroup(Forum(), CreateEditFlow.CREATE)
    }

    @JvmStatic
    fun createFeedForum(feed: Feed, category: Category?): NavigationAction {
        // The new forum copies the feed's id, name, images, palette and thumbnail. Without a
        // category, its category id becomes "feed_" plus the feed id, so feed id 42 gives
        // "feed_42".
        val forum = Forum().apply {
            this.feedId = feed.id
            this.feedName = feed.name
            this.categoryId = category?.uid ?: "feed_" + feed.id
            this.groupImage = feed.groupImage
            this.backgroundImage = feed.backgroundImage
            this.palette = feed.palette?.combinedPalette
            this.thumb64 = feed.thumb64
        }
        return ActionToEditGroup(forum, CreateEditFlow.CREATE)
    }

    /**
     * Regular forums start at category selection, with the user recorded as the admin.
     */
    @JvmStatic
    fun createRegularForum(user: User): NavigationAction {
        return ActionToForumCategory(Forum().apply {
            this.adminName = user.userName
            this.adminId = user.uid
        }, CreateEditFlow.CREATE)
    }

    @JvmStatic
    fun createFeed(): NavigationAction {
        return ActionToEditGroup(Feed(), CreateEditFlow.CREATE)
    }

    /**
     * Both overloads that take skipProfile ignore it and forward to the matching overload without
     * it.
     */
    @JvmStatic
    fun onboardingFeed(skipProfile: Boolean): NavigationAction {
        return onboardingFeed()
    }

    @JvmStatic
    fun onboardingFeed(skipProfile: Boolean, feed: Feed?): NavigationAction {
        return onboardingFeed(feed)
    }

    @JvmStatic
    fun onboardingFeed(): NavigationAction {
        return onboardingFeed(null)
    }

    /**
     * An existing feed is edited in place (INPLACE). Without one, a new empty Feed goes through
     * the CREATE flow.
     */
    @JvmStatic
    fun onboardingFeed(feed: Feed?): NavigationAction {
        return feed?.let { ActionToEditProfile(it, CreateEditFlow.INPLACE) }
                ?: ActionToEditProfile(Feed(), CreateEditFlow.CREATE)
    }

    @JvmStatic
    fun onboardingForum(skipProfile: Boolean): NavigationAction {
        return onboardingForum()
    }

    @JvmStatic
    fun onboardingForum(): ActionToEditProfile {
        return ActionToEditProfile(ChannelType.FORUM, CreateEditFlow.CREATE)
    }
}
