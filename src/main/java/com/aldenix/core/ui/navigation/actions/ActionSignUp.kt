/*
 * Plain navigation action identified only by its graph action id.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionSignUp : NavigationAction() {

	override fun getAction(): Int = R.id.action_signUp
}
