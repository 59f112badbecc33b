/*
 * Notification editor: arrow and selected or unselected visibility, search mode shown or hidden, a
 * group-update done callback and scroll to top.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditNotificationFragmentView extends IBaseUiView {
    void setArrowVisibility(boolean visible);

    void setSelectedVisibility(boolean visible);

    void setUnselectedVisibility(boolean visible);

    void setSearchModeVisible();

    void setSearchModeHidden();

    void updateGroupDone();

    void scrollToTop();
}
