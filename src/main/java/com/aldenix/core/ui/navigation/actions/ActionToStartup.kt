/*
 * Navigates to the startup screen, adding no arguments of its own.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToStartup: NavigationAction() {
    override fun getAction(): Int = R.id.action_to_startupFragment
}
