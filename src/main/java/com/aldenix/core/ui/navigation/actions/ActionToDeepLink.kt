/*
 * Navigation action that passes a stream to the deep link screen through the base stream action.
 */
package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToDeepLink(chat: StreamBase): BaseStreamAction(chat) {

    @IdRes
    override fun getAction(): Int = R.id.action_to_deepLinkFragment
}
