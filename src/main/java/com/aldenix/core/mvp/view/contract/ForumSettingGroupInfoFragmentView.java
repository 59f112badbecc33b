/*
 * Single-operation contract that lets callers switch a forum settings info screen into its feed
 * forum mode.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ForumSettingGroupInfoFragmentView extends IBaseUiView
{
    void setFeedForumMode();
}
