/*
 * Row contract for a group member: name, image from thumbnail and full URLs, admin, trash and
 * online markers, and an admin override string.
 */
package com.aldenix.core.mvp.view.contract;

public interface UserGroupItemView
{
    void setUserImage(String thumbnail_url, String url);

    void setUserName(String name);

    void setAdminVisibility(boolean visible);

    void setTrashVisibility(boolean visible);

    void setAdminOverride(String override);

    void setOnlineIcon(boolean visible);
}
