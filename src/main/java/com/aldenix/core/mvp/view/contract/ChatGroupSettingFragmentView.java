/*
 * Group settings view: section visibility toggles, notification text, success messages and an
 * admin-only protection status given as an int.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ChatGroupSettingFragmentView extends IBaseUiView {
    void setTextColorVisibility(boolean enabled);

    void setWallpaperVisibility(boolean enabled);

    void setAdminVisibility(boolean enabled);

    void setDeepLinkVisibility(boolean enabled);

    void setNotificationText(String text);

    /**
     * Both notification label strings are supplied by the view.
     */
    String getTurnOffTextNotification();

    String getTurnOnTextNotification();

    void setDialogVisibility();

    void showGroupRemoveSuccess();

    void showGroupLeftSuccess();

    void setOnlyAdminProtectStatus(int status);
}
