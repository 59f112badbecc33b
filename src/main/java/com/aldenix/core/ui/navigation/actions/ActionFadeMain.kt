/*
 * Reuses ActionGoMain and its hint, but fires a different graph action.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R

class ActionFadeMain : ActionGoMain() {

	override fun getAction(): Int = R.id.action_fadeMain
}
