/*
 * Navigation action from the settings page to the dashboard layout settings screen, with no
 * arguments of its own.
 */
package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToDashboardLayout: NavigationAction() {
    @IdRes
    override fun getAction(): Int = R.id.action_settingPageFragment_to_dashboardLayoutSettingFragment
}
