/*
 * Register action that, when a user is set, wraps it with Parceler into the navigation arguments;
 * getUser unwraps it on the other side.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.User
import com.aldenix.core.ui.navigation.NavigationAction
import org.parceler.Parcels

class ActionGoRegister : NavigationAction {

	companion object {
		private const val KEY_USER = "KEY_USER"

		@JvmStatic
		fun getUser(args: Bundle?) = Parcels.unwrap<User>(args?.getParcelable(KEY_USER))
	}

	constructor() : super()

	constructor(user: User) : this() {
		this.user = user
	}

	var user: User? = null

	/**
	 * With no user the action carries no arguments at all.
	 */
	override fun getArguments(): Bundle? =
		user?.let {
			Bundle().apply {
				putParcelable(KEY_USER, Parcels.wrap(it))
			}
		}

	override fun getAction(): Int = R.id.action_goRegister
}
