/*
 * Bio editor: sets the field text, next-button visibility and a boxed input limit, and hides the
 * keyboard.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditFeedBioFragmentView extends IBaseUiView {
    void editTextSetName(String name);

    void setupNextButton(boolean visible);

    void setInputLimit(Integer limit);

    void hideKeyboard();
}
