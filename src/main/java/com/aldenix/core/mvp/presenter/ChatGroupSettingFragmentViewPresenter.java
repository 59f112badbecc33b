/*
 * Backs a chat or group settings screen. setup reads a channel's mute state, admin-protect flag,
 * admin ownership, invite link, type and palette, and shows or hides the matching settings rows on
 * the view. The navigation methods pass the stored channel to navigation actions. The mute,
 * admin-protect, leave and delete methods each check connectivity, run a server operation under a
 * timeout, and report back on the main thread. The channel and both status fields are set by
 * setup, so setup must run with an attached view before any other method.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.ChatGroupSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionBackMain;
import com.aldenix.core.ui.navigation.actions.ActionToChatColorEdit;
import com.aldenix.core.ui.navigation.actions.ActionToDeepLink;
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup;
import com.aldenix.core.ui.navigation.actions.ActionToGroupMembers;
import com.aldenix.core.ui.navigation.actions.ActionToWallpaperEdit;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ChatGroupSettingFragmentViewPresenter extends PresenterBase{
    private final String TAG = ChatGroupSettingFragmentViewPresenter.class.getSimpleName();

    /**
     * Set only by setup and passed to every navigation and server operation, so it stays null
     * until setup has run with an attached view.
     */
    private Channel channel;
    /**
     * True when the channel is muted or has no subscription; it is flipped only after the server
     * confirms a mute change, so it always reflects the last confirmed state.
     */
    public boolean notificationStatus;
    /**
     * Copied from the channel in setup and replaced by the requested value once an admin-protect
     * update succeeds.
     */
    private int onlyAdminProtectStatus;

    public ChatGroupSettingFragmentViewPresenter(ChatGroupSettingFragmentView view) {
        super(view);
    }

    public void setup(Channel channel) {
        ChatGroupSettingFragmentView view = (ChatGroupSettingFragmentView) getViewAs();
        if (view == null) return;

        // The view check comes first, so with no attached view the channel is not stored and the
        // call changes nothing.
        this.channel = channel;
        Subscription subscription = channel.getSubscription();
        // A missing subscription counts as muted, so the toggle label then offers to turn
        // notifications on.
        notificationStatus = (subscription == null || subscription.isMute());
        onlyAdminProtectStatus = channel.getOnlyAdminProtect();
        setNotificationStatus();
        // Dialogs get their own layout and never show the deep-link row or run the admin check;
        // groups decide both rows in setAdmin.
        if(channel.getIsDialog()){
            view.setDialogVisibility();
            view.setDeepLinkVisibility(false);
        }else{
           setAdmin();
        }
        StreamPalette palette = channel.getPalette();

        ChannelType channelType = ChannelUtils.channelUserType(channel);
        // Feed channels, detected by user type or by flavour, get neither text-colour nor
        // wallpaper options; all other channels get wallpaper, and text colour only when the
        // palette needs configuring.
        if( channelType == ChannelType.FEED || ChannelUtils.flavourIsFeed(channel) ) {
            view.setTextColorVisibility(false);
            view.setWallpaperVisibility(false);
        } else {
            boolean visibleColor = StreamPalette.shouldConfigureText(palette);

            view.setTextColorVisibility(visibleColor);
            view.setWallpaperVisibility(true);
        }

        view.setOnlyAdminProtectStatus(channel.getOnlyAdminProtect());
    }

    public void setAdmin() {
        ChatGroupSettingFragmentView view = (ChatGroupSettingFragmentView) getViewAs();
        if (view == null) return;

        // The user counts as admin when the channel's admin id equals the current user id;
        // Objects.equals also treats two null ids as equal.
        boolean admin = Objects.equals(channel.getAdminId(), SHUserManager.getInstance().getCurrentUid());
        view.setAdminVisibility(admin);
        // A non-empty invite link makes the deep-link row visible to every member; without one,
        // only the admin sees it.
        if(channel.getInviteLink() != null && !channel.getInviteLink().isEmpty()){
            view.setDeepLinkVisibility(true);
        }
        else {
            view.setDeepLinkVisibility(admin);
        }
    }

    public void openWallpaperEdit(){ getView().navigate(new ActionToWallpaperEdit(channel));}

    public void openEditColor(){
        getView().navigate(new ActionToChatColorEdit(channel));
    }

    public void openManageGroupFragment(){getView().navigate(new ActionToGroupMembers(channel, CreateEditFlow.EDIT));}

    public void openEditGroupFragment(){getView().navigate(new ActionToEditGroup(channel, CreateEditFlow.EDIT));}

    /**
     * muteMessage is the text shown in the success dialog once the change is confirmed.
     */
    public void updateNotificationStatus(String muteMessage) {
        ChatGroupSettingFragmentView chatGroupSettingFragmentView = (ChatGroupSettingFragmentView) getViewAs();
        if (chatGroupSettingFragmentView == null) return;

        if(!SHConnectivityManager.isNetworkAvailable()) {
            chatGroupSettingFragmentView.showInternetConnectionErrorDialog();
            return;
        }
        // Sends the opposite of the current state, e.g. muted (true) sends false to unmute. The
        // local flag flips only on success, so a failed call leaves the label unchanged.
        Disposable disposable =
                SHOperationManager.getInstance().updateNotificationStatus(channel, !notificationStatus)
                        .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(chatGroupSettingFragmentView.getOperationHelper().getComposeCompletable())
                        .subscribe(() -> {
                            notificationStatus = !notificationStatus;
                            setNotificationStatus();
                            chatGroupSettingFragmentView.showSuccessDialog(muteMessage);
                        }
                        , (e) -> {
                            // The timeout operator signals TimeoutException when the server does
                            // not answer within Configs.OPERATION_TIMEOUT seconds, which is shown
                            // as a connection problem; other errors show their own message.
                            if (e instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            }else {
                                getView().showErrorDialog(e.getLocalizedMessage());
                            }
                        });

        // The subscription is kept in the inherited composite alongside the presenter's other
        // operations.
        baseCompositeSubscription.add(disposable);
    }

    public void updateOnlyAdminProtectStatus(int status, String successMessage) {
        ChatGroupSettingFragmentView chatGroupSettingFragmentView = (ChatGroupSettingFragmentView) getViewAs();
        if (chatGroupSettingFragmentView == null) return;

        if(!SHConnectivityManager.isNetworkAvailable()) {
            chatGroupSettingFragmentView.showInternetConnectionErrorDialog();
            return;
        }

        Disposable disposable =
                SHChannelManager.getInstance().updateOnlyAdminProtectStatus(channel, status)
                        .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(chatGroupSettingFragmentView.getOperationHelper().getComposeCompletable())
                        .subscribe(() -> {
                            // Both the stored status and the view are updated only after the
                            // server accepts the new value.
                            onlyAdminProtectStatus = status;
                            chatGroupSettingFragmentView.setOnlyAdminProtectStatus(status);
                            chatGroupSettingFragmentView.showSuccessDialog(successMessage);
                        }
                        , (e) -> {
                            if (e instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            }else {
                                // Unlike the mute toggle, non-timeout failures here show a generic
                                // error instead of the exception's message.
                                getView().showGlobalErrorDialog();
                            }
                        });

        baseCompositeSubscription.add(disposable);
    }

    public void setNotificationStatus() {
        ChatGroupSettingFragmentView chatGroupSettingFragmentView = (ChatGroupSettingFragmentView) getViewAs();
        if (chatGroupSettingFragmentView == null) return;

        // A muted state shows the turn-on label and an unmuted state the turn-off label.
        if(notificationStatus) {
            chatGroupSettingFragmentView.setNotificationText(chatGroupSettingFragmentView.getTurnOnTextNotification());
        } else {
            chatGroupSettingFragmentView.setNotificationText(chatGroupSettingFragmentView.getTurnOffTextNotification());
        }
    }

    public boolean getNotificationStatus() {return notificationStatus;}

    public int getOnlyAdminProtectStatus() {return onlyAdminProtectStatus;}

    public void openDeepLinkFragment() { getView().navigate(new ActionToDeepLink(channel));}

    /**
     * Leaves the channel and returns to the main screen on success, using the same connectivity
     * check, timeout and error reporting as the mute toggle.
     */
    public void leaveChatGroup() {
        ChatGroupSettingFragmentView chatGroupSettingFragmentView = (ChatGroupSettingFragmentView) getViewAs();
        if (chatGroupSettingFragmentView == null) return;

        if(!SHConnectivityManager.isNetworkAvailable()) {
            chatGroupSettingFragmentView.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable =
                SHOperationManager.getInstance().leaveChannel(channel)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(chatGroupSettingFragmentView.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    getView().navigate(new ActionBackMain());
                    },
                    (e) -> {
                        if (e instanceof TimeoutException) {
                            getView().showInternetConnectionErrorDialog();
                        }else {
                            getView().showErrorDialog(e.getLocalizedMessage());
                        }
                    });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Removes the channel itself rather than leaving it; the flow and the return to the main
     * screen match leaveChatGroup.
     */
    public void deleteGroup() {
        ChatGroupSettingFragmentView chatGroupSettingFragmentView = (ChatGroupSettingFragmentView) getViewAs();
        if (chatGroupSettingFragmentView == null) return;

        if(!SHConnectivityManager.isNetworkAvailable()) {
            chatGroupSettingFragmentView.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable =
                SHOperationManager.getInstance().removeChannel(channel)
                        .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(chatGroupSettingFragmentView.getOperationHelper().getComposeCompletable())
                        .subscribe(() -> {
                                    getView().navigate(new ActionBackMain());
                                },
                                (e) -> {
                                    if (e instanceof TimeoutException) {
                                        getView().showInternetConnectionErrorDialog();
                                    }else {
                                        getView().showErrorDialog(e.getLocalizedMessage());
                                    }
                                });

        baseCompositeSubscription.add(disposable);
    }
}
