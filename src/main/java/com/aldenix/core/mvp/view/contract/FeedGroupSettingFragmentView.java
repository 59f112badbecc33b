/*
 * Contract for a feed group settings screen: callers read notification and no-feed texts from the
 * view and push visibility modes, subtitle, notification text, image id and the current feed into
 * it.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.Feed;

public interface FeedGroupSettingFragmentView extends IBaseUiView
{
    String getTurnOnTextNotification();

    String getTurnOffTextNotification();

    String getTextSorryNoFeed();

    /**
     * These three visibility setters take no flag, so the implementation alone decides which
     * elements each one shows or hides.
     */
    void setAdminVisibility();

    void setUnsubscribedVisibility();

    void setNotAdminVisibility();

    void setClaimVisibility(boolean value);

    void setSubTitle(String value);

    void setNotificationText(String value);

    void setDirectVisibility(boolean value);

    void setTextColorVisibility(boolean notificationValue);

    void showDirectMessageDialog();

    void notifyAboutFeed(Feed feed);

    void setImage(String id);
}
