/*
 * Title editor with the same setters, plus a view-supplied prompt string returned by
 * getPleaseEnterYourNameString.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditPodcastTitleFragmentView extends IBaseUiView {
    void setEditText(String name);

    void setupNextButton(boolean visible);

    void setInputLimit(Integer limit);

    void hideKeyboard();

    String getPleaseEnterYourNameString();
}
