/*
 * Navigates back to a chat and pops the back stack down to a chosen destination.
 */
package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import androidx.navigation.NavOptions
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionBackChat : NavigationAction() {

	@IdRes
	private var popDestination: Int? = null

	fun setPopDestination(@IdRes destination: Int) = apply { popDestination = destination }

	/**
	 * Pops up to popDestination, or to the main home fragment when none was set, and keeps that
	 * entry. The four animations are copied from the graph's options when they are present.
	 */
	override fun getNavOptions(original: NavOptions?): NavOptions? =
			NavOptions.Builder()
					.setPopUpTo(popDestination ?: R.id.mainHomeFragment, false)
					.apply { original?.let { setEnterAnim(it.enterAnim) } }
					.apply { original?.let { setExitAnim(it.exitAnim) } }
					.apply { original?.let { setPopEnterAnim(it.popEnterAnim) } }
					.apply { original?.let { setPopExitAnim(it.popExitAnim) } }
					.build()

	override fun getAction(): Int = R.id.action_back_chat
}
