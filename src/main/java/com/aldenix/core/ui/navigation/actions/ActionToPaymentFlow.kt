/*
 * Navigates to the premiumSubsFragment destination for a stream, handing the stream to
 * BaseStreamAction and adding nothing further.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToPaymentFlow(forum: StreamBase) : BaseStreamAction(forum){
    override fun getAction(): Int = R.id.action_to_premiumSubsFragment
}
