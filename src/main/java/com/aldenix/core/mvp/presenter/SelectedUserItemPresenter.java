/*
 * Fills one selected-user row with the user's name and image for a given channel type. The view is
 * held through a weak reference, so binding does nothing once the view is gone.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.SelectedUserItemView;

import java.lang.ref.WeakReference;

/**
 * Selected user presenter
 */
public class SelectedUserItemPresenter {

    private WeakReference<SelectedUserItemView> view;
    public SelectedUserItemPresenter(SelectedUserItemView view) {
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(User user, ChannelType type) {
        UserUtils.UserChannelData channelData = UserUtils.getUserChannelData(user, type);
        SelectedUserItemView view = this.view.get();
        if(null == view) {
            return;
        }

        // The name goes through `StringUtils.ellipsizeSplit` with limit 12 and suffix " ...", and
        // the image with its 64-pixel thumbnail variant.
        view.setUserName(StringUtils.ellipsizeSplit(channelData.getName(), 12, " ..."));
        view.setUserImage(channelData.getImage(), channelData.getThumb64());
    }
}
