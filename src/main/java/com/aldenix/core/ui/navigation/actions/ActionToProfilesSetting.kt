/*
 * Navigates from the settings page to the profile settings page, adding no arguments of its own.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToProfilesSetting : NavigationAction(){
    override fun getAction(): Int = R.id.action_settingPageFragment_to_settingProfilePageFragment
}
