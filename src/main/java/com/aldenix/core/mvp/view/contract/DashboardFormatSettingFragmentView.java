/*
 * Settings view with one call that sets an int search mode together with its visibility.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface DashboardFormatSettingFragmentView extends IBaseUiView {
    void setSearchMode(int mode, boolean visible);
}
