/*
 * URL editor: field text, next-button visibility, boxed input limit, keyboard hiding and a
 * feed-created success dialog.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditFeedUrlFragmentView extends IBaseUiView {
    void editTextSetName(String name);

    void setupNextButton(boolean visible);

    void setInputLimit(Integer limit);

    void hideKeyboard();

    void successFeedCreatedDialog();
}
