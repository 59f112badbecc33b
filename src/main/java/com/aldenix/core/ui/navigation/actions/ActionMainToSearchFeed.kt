/*
 * Search action whose arguments always set KEY_PODCAST_SEPARATE to true, layered on whatever the
 * base getArguments returns.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionMainToSearchFeed : NavigationAction() {

	override fun getArguments(): Bundle? =
		(super.getArguments() ?: Bundle()).apply { putBoolean("KEY_PODCAST_SEPARATE", true) }

	override fun getAction(): Int = R.id.action_main_to_search_feed
}
