/*
 * Description editor: field text, next-button visibility, boxed input limit and keyboard hiding.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditPodcastDescriptionFragmentView extends IBaseUiView {
    void setEditText(String name);

    void setupNextButton(boolean visible);

    void setInputLimit(Integer limit);

    void hideKeyboard();
}
