/*
 * Contract for forum group settings: callers read notification and cannot-direct texts from the
 * view and push admin, privacy, join, deep link, direct and toggle states into it.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface ForumGroupSettingFragmentView extends IBaseUiView
{
    String getTurnOnTextNotification();

    String getTurnOffTextNotification();

    void setFeedForumMode();

    /**
     * Takes the admin role, the forum thread type and the privacy flag together, so the view can
     * derive visibility from their combination in one call.
     */
    void setAdminVisibility(boolean admin,boolean threadTypeForum,boolean notPrivate);

    void setTextColorVisibility(boolean notificationValue);

    void setNotificationText(String value);

    /**
     * The flag is a boxed Boolean, so callers may pass null as well as true or false.
     */
    void showDirectMessageDialog(Boolean passcodeProtected);

    void setDirectVisibility(boolean direct, boolean admin);

    void setDisableEnableForwardSaveStatus(int toggleMode);

    void setOnlyAdminProtectStatus(int toggleMode);

    void setPrivateStatus(boolean isPrivate);

    void setJoinVisibility(boolean visibility);

    void setDeepLinkVisibility(boolean visibility);

    String getTextSorryCantDirect();
}
