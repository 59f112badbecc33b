/*
 * Contract for a group members screen: callers push member lists with id sets, toggle search,
 * multi-selection, group actions and invite controls, and restore saved user ids. The view also
 * answers whether a wallpaper is wanted.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface GroupMembersFragmentView extends IBaseUiView
{
    void newUserAdded();

    /**
     * Sends the full and pending user lists together with id sets for members, admins and disabled
     * users in a single call.
     */
    void updateUsersList(List<User> users, List<User> pending, Set<String> userIds, Set<String> admins, Set<String> disabledUserIds);

    void setSearchModeVisible();

    void setSearchModeHidden();

    void setContactsText();

    void setContactsTextVisibility(boolean visible);

    void setContactsTextType(ChannelType type);

    void setSelectedTextVisibility(boolean visible);

    void setSelectContactsText();

    void setGroupMultiSelection(boolean enabled);

    void setGroupActionsVisible(boolean visible);

    void setInviteVisibility(boolean visible);

    void setSavedUsers(ArrayList<String> initialUsersIds);

    boolean askForWallpaper();
}
