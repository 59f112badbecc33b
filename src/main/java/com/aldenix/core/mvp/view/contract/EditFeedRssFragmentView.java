/*
 * Text editor with a next button and a boxed limit, plus a view-supplied invalid-URL text, an RSS
 * info message and a yes/no wallpaper query.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditFeedRssFragmentView extends IBaseUiView {
    void editTextSetName(String name);

    void setupNextButton(boolean visible);

    void setInputLimit(Integer limit);

    String getTextPleaseEnterValidUrl();

    void hideKeyboard();

    void showRssInfoMessage();

    boolean askForWallpaper();
}
