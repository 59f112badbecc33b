package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R

/**
 * Inherits the hint handling of ActionGoMain but uses a different action id.
 */
class ActionFadeMain : ActionGoMain() {

	override val action: Int get() = R.id.action_fadeMain
}
