/*
 * Contract for a forward screen that switches between channel and contact lists, each with its own
 * adapter setter. It also toggles search mode, refreshes the user list and reports a finished
 * forward with its channel and caption.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.User;

import java.util.List;

public interface ForwardFragmentView extends IBaseUiView
{

    void onSuccess(Channel channel, String caption);

    void setChannelsSelected();

    void setContactsSelected();

    void setChannelAdapter();

    void setUsersAdapter();

    void setSearchModeVisible();

    void setSearchModeHidden();

    void updateUserList(List<User> users);

    void returnToTheMain();
}
