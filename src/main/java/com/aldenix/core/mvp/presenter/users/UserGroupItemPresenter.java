/*
 * Binds one user row: name and image come from UserUtils for the channel type, and the admin
 * badge, online icon and trash icon come from the user and the caller's flag.
 */
package com.aldenix.core.mvp.presenter.users;

import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.UserGroupItemView;

import java.lang.ref.WeakReference;

public class UserGroupItemPresenter {

    /**
     * Held weakly so the presenter does not keep a discarded view alive; binding stops once the
     * view is collected.
     */
    private WeakReference<UserGroupItemView> view;

    public UserGroupItemPresenter(UserGroupItemView view) {
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(User user, ChannelType channelType, boolean showTrash) {
        UserUtils.UserChannelData data = UserUtils.getUserChannelData(user, channelType);

        UserGroupItemView view = this.view.get();
        if (view == null)
            return;

        view.setUserName(data.getName());
        view.setUserImage(data.getImage(), data.getThumb64());

        String message = user.getStringMessage();
        view.setAdminOverride(message);
        // The badge shows when either a message text or the admin flag is present.
        view.setAdminVisibility(message != null || user.isAdmin());
        view.setOnlineIcon(user.isOnline());

        view.setTrashVisibility(showTrash);
    }
}
