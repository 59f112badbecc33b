/*
 * Single-operation contract through which callers set a disabled flag for the forum option on a
 * manage categories page.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ManageCategoriesPageFragmentView extends IBaseUiView
{
    void setDisableForumState(boolean disabled);
}
