/*
 * Contract for a podcast link screen: callers toggle search mode and the selected, unselected and
 * arrow visibility, scroll to the top, and report a group update with a private visibility flag.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface PodcastLinkFragmentView extends IBaseUiView
{
    void setSearchModeVisible();

    void setSearchModeHidden();

    void setSelectedVisibility(boolean visible);

    void setUnselectedVisibility(boolean visible);

    void setArrowVisibility(boolean visible);

    void scrollToTop();

    void showForumSuccessUpdateDialog(boolean privateVisibility);

    void updateGroupDone();
}
