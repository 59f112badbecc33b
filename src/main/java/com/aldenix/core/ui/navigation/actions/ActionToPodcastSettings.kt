/*
 * Navigates to the podcast settings screen for a stream, handing the stream to BaseStreamAction
 * and adding nothing else.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToPodcastSettings(chat: StreamBase) : BaseStreamAction(chat){
    override fun getAction(): Int = R.id.action_to_podcastSettingsFragment
}
