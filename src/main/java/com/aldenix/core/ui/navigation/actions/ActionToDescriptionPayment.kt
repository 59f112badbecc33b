package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

/**
 * Carries no arguments, only the action id.
 */
class ActionToDescriptionPayment: NavigationAction() {
    @IdRes
    override fun getAction(): Int = R.id.action_to_editPaymentDescriptionFragment
}
