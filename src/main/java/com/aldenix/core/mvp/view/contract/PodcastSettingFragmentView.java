/*
 * Contract for podcast settings that lets callers show or hide the deep link and admin controls.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface PodcastSettingFragmentView extends IBaseUiView
{
    void setDeepLinkVisibility(boolean visible);

    void setAdminVisibility(boolean visible);
}
