/*
 * Contract for a settings screen that supplies no-feed text and receives sound, autoplay and text
 * color states, plus group and feed deletion dialogs.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface SettingFragmentView extends IBaseUiView
{
    String returnNoFeedFound();

    void setTextColorVisibility(boolean val);

    void updateSoundStatus(boolean isOn);

    void updateAutoplayStatus(boolean isAutoplayOn);

    void deleteGroupSuccessDialog();

    void deleteFeedDialog();
}
