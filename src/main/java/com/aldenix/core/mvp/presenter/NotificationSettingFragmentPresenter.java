/*
 * Presents the notification settings page; setup does nothing, and the only action opens the
 * notification editor for the chosen channel type.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.mvp.view.contract.NotificationSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToEditNotifications;

public class NotificationSettingFragmentPresenter extends PresenterBase {
    private final String TAG = NotificationSettingFragmentPresenter.class.getSimpleName();

    public NotificationSettingFragmentPresenter(NotificationSettingFragmentView view) {
        super(view);
    }

    public void setup() {

    }

    public void openEditSettingFragment(ChannelType channelType) {
        getView().navigate(new ActionToEditNotifications(channelType));
    }
}
