/*
 * Forum editor: boxed input limit, camera launch, setUpBioForuForum with a string, keyboard hiding
 * and a yes/no wallpaper query.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface EditForumFragmentView extends IBaseUiView {
    void setInputLimit(Integer limit);

    void openCamera();

    void setUpBioForuForum(String forum);

    void hideKeyboard();

    boolean askForWallpaper();
}
