/*
 * Fills one user row in a list: name, image, online marker and a three-state check selector, from
 * the user and channel type. The view is held weakly, so the presenter does not keep it alive and
 * handleBinding does nothing once the view is gone.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.managers.SHOnlineManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.AddUserItemView;

import java.lang.ref.WeakReference;

public class AddUserItemPresenter {
    private WeakReference<AddUserItemView> view;

    public AddUserItemPresenter(AddUserItemView view) {
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(User user, ChannelType channelType, int allowSelected) {
        UserUtils.UserChannelData data = UserUtils.getUserChannelData(user, channelType);
        // The channel data has already been looked up before the view is checked, so that work
        // happens even when the view is gone.
        AddUserItemView v = view.get();
        if (v == null) {
            return;
        }
        v.setUserName(data.getName());
        v.setUserImage(data.getImage(), data.getThumb64());
        // The marker shows when the user's own flag says online or the online manager reports the
        // uid as an online contact.
        v.setOnlineIconVisibility(user.isOnline() || SHOnlineManager.getInstance().checkOnlineContact(user.getUid()));
        // negative hides the selector, 1 or more checks it, 2 or more locks it
        v.setCheckSelectorVisibility(allowSelected >= 0);
        // For example, 0 shows an unchecked, enabled selector, 1 a checked, enabled one, and 2 a
        // checked one that cannot be changed.
        v.setCheckSelectorSelected(allowSelected >= 1);
        v.setCheckSelectorEnabled(allowSelected < 2);
    }
}
