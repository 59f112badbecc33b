/*
 * Navigation action for a feed: the feed goes to BaseStreamAction, and only the graph action id is
 * defined here.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionFeedToManageCategories(feed: Feed) : BaseStreamAction(feed) {

	override fun getAction(): Int = R.id.action_feedSettingGroupFragment_to_manageCategoriesPageFragment
}
