/*
 * Implements HelpPodcastLibView's search callback with a body that does nothing.
 */
package com.aldenix.core.ui.utils

import com.aldenix.core.views.help.HelpPodcastLibView

class HelpPodcastLibListener : HelpPodcastLibView.Listener {

    override fun onSearchClick(help: HelpPodcastLibView) {
    }
}
