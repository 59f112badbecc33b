/*
 * Declares what a presenter can ask of an edit-profile screen. It covers localized strings through
 * the getText methods and the name field's text, hint and input limit. It sets the title, subtitle
 * and button text, and swaps the avatar from a Uri or from an image and avatar string pair. It
 * also opens the update dialog, photo and wallpaper questions. Implementers also carry the
 * IBaseUiView contract.
 */
package com.aldenix.core.mvp.view.contract.base;

import android.net.Uri;

import com.aldenix.core.base.IBaseUiView;

public interface EditProfileBaseFragmentView extends IBaseUiView {

    void confirmUpdateDialog();

    void onCancelClick();

    String getTextEnterFeedProfileName();

    String getTextNext();

    String getTextAllFeedProfilesPublic();

    String getTextForumName();

    String getTextGroupName();

    String getTextUserName();

    String getTextFirstName();

    String getTextForumProfileName();

    String getTextGroupProfileName();

    String getTextUpdate();

    String getTextFinish();

    void setInputLimit(Integer inputLimit);

    void updateImageView(Uri path);

    void updateImageView(String image, String avatar);

    void openProfileImageUpdateDialog(boolean withName);

    void editTextSetHintName(String hintName);

    void editTextSetName(String name);

    boolean isImageChange();

    void setButtonText(String text);

    void setTitleProfilePage(String value);

    void setSubTitle(String text);

    void showPhotoQuestion();

    void showWallpaperQuestion();

    void setTempImageVisibility(boolean visibility);

    void hideKeyboard();


    String getTextPleaseEnterName();

    String getTextPleaseEnterTheName();

}
