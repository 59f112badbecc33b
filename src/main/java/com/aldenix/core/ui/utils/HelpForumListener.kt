/*
 * Implements the HelpForumView listener's search, create and description callbacks with bodies
 * that do nothing.
 */
package com.aldenix.core.ui.utils

import com.aldenix.core.views.help.HelpForumView

class HelpForumListener : HelpForumView.Listener {

    override fun onSearchClick(help: HelpForumView) {
    }

    override fun onCreateClick(help: HelpForumView) {

    }

    override fun onDescriptionClick(help: HelpForumView) {
    }
}
