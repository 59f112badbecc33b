/*
 * Settings view that selects header and text colour items by list position and switches between
 * combined and separate layouts.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ChatColorSettingsFragmentView extends IBaseUiView {
    void selectHeaderColorItem(int position);
    void selectTextColorItem(int position);

    void configureCombined();
    void configureSeparate();
}
