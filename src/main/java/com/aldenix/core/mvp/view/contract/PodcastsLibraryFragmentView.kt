/*
 * Declares a view that sets up a following-feed adapter and toggles an empty-list state.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView

interface PodcastsLibraryFragmentView: IBaseUiView {

    fun setupFollowingFeedAdapter()
    fun updateEmptyList(visible: Boolean)

}
