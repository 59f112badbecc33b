/*
 * Drives the settings screen. It reads and writes two local user flags, sound and video autoplay,
 * and both default to true when there is no cached user or no local info. Its plain methods
 * navigate to other settings screens. Log out, account removal and feed removal all run the same
 * way: check the network first, apply a timeout of `Configs.OPERATION_TIMEOUT` seconds, return to
 * the main thread, wrap with the view's operation helper, and show the connection dialog on a
 * timeout or the error's message otherwise.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.SettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionBackMain;
import com.aldenix.core.ui.navigation.actions.ActionSignUp;
import com.aldenix.core.ui.navigation.actions.ActionToChatColorEdit;
import com.aldenix.core.ui.navigation.actions.ActionToDashboardLayout;
import com.aldenix.core.ui.navigation.actions.ActionToNotificationSettings;
import com.aldenix.core.ui.navigation.actions.ActionToProfilesSetting;
import com.aldenix.core.ui.navigation.actions.ActionToWallpaperEdit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettingFragmentPresenter extends PresenterBase {
    private final String TAG = SettingFragmentPresenter.class.getSimpleName();

    public SettingFragmentPresenter(SettingFragmentView view) {
        super(view);
    }

    /**
     * Pushes the current flag values to the view. The text-colour option shows only when the
     * cached user's GROUP background palette has a background and its type is not BLACK, so a
     * BLACK background or no cached user hides it.
     */
    public void setup() {
        SettingFragmentView view = getViewAs();
        if(null == view) {
            return;
        }
        view.updateSoundStatus(getAppSoundStatus());
        view.updateAutoplayStatus(getAutoplayStatus());

        User user = SHUserManager.getInstance().getCachedUser();
        if(null == user) {
            view.setTextColorVisibility(false);
        } else {
            UserUtils.UserBackgroundData ubgd = UserUtils.getUserBackgroundData(user, ChannelType.GROUP);
            view.setTextColorVisibility(StreamPalette.hasBackground(ubgd.getPalette()) && (ubgd.getType() != StreamPalette.BackgroundType.BLACK));
        }
    }

    /**
     * Returns true when no cached user or no local info exists, so sound counts as on until it is
     * stored otherwise.
     */
    public boolean getAppSoundStatus() {
        User user = SHUserManager.getInstance().getCachedUser();
        if(null == user) {
            return true;
        }

        User.LocalInfo localInfo = user.getLocalInfo();
        if(null == localInfo) {
            return true;
        }

        return localInfo.isSoundEnabled();
    }

    public void selectProfilePageEdit(){
        getView().navigate(new ActionToProfilesSetting());
    }

    public void openDashboardFormat(){
        getView().navigate(new ActionToDashboardLayout());
    }

    public void openNotificationDialogFragmentPage(){
        getView().navigate(new ActionToNotificationSettings());
    }

    public void openWallpaperEdit(){
        getView().navigate(new ActionToWallpaperEdit(ChannelType.GROUP));
    }

    public void openEditColor(){
        getView().navigate(new ActionToChatColorEdit(ChannelType.GROUP));
    }

    public void mainPhonePage(){
        getView().navigate(new ActionSignUp());
    }

    public void openContactPage(){
    }

    /**
     * The flag is written through `SHUserManager` before the view check, so the setting is saved
     * even when no view is attached. The view is only updated to match.
     */
    public void changeSoundNotification(boolean enabled) {
        SHUserManager.getInstance().modifyLocalUserInfo((info) -> {
            info.setSoundEnabled(enabled);
            return true;
        });

        SettingFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        view.updateSoundStatus(enabled);
    }

    public boolean getAutoplayStatus() {
        User user = SHUserManager.getInstance().getCachedUser();
        if(null == user) {
            return true;
        }

        User.LocalInfo localInfo = user.getLocalInfo();
        if(null == localInfo) {
            return true;
        }

        return localInfo.isVideoAutoplayEnabled();
    }

    /**
     * Like the sound setting, the autoplay flag is stored first and the view is refreshed only if
     * one is attached.
     */
    public void setAutoplayStatus(boolean autoplay) {
        SHUserManager.getInstance().modifyLocalUserInfo((info) -> {
            info.setVideoAutoplayEnabled(autoplay);
            return true;
        });

        SettingFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        view.updateAutoplayStatus(autoplay);
    }

    public void logOut() {
        SettingFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        if(!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // After a successful log out the app navigates to sign-up.
        Disposable subscribe = SHOperationManager.getInstance().logOut()
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> getView().navigate(new ActionSignUp()), (e) -> {
                    if(e instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showErrorDialog(e.getLocalizedMessage());
                    }
        });
        baseCompositeSubscription.add(subscribe);
    }

    public void deleteAccount() {
        SettingFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        if(!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // After the account is removed the app navigates to sign-up, as it does after log out.
        Disposable subscribe = SHOperationManager.getInstance().removeAccount()
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> getView().navigate(new ActionSignUp()), (e) -> {
            if(e instanceof TimeoutException) {
                getView().showInternetConnectionErrorDialog();
            } else {
                getView().showErrorDialog(e.getLocalizedMessage());
            }
        });
        baseCompositeSubscription.add(subscribe);
    }

    public void deleteGroup(){
        SettingFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        if(!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // Feed removal needs a cached user with a non-empty feed id. With no cached user it stops
        // silently; with a missing feed id it shows the view's no-feed text. `removeFeed` itself
        // takes no argument.
        User user = SHUserManager.getInstance().getCachedUser();
        if(null == user) {
            return;
        }

        String feedId = user.getFeedId();

        if(null == feedId || feedId.isEmpty()) {
            view.showErrorDialog(view.returnNoFeedFound());
            return;
        }

        Disposable subscribe = SHOperationManager.getInstance().removeFeed()
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    // On success the confirmation dialog opens first, then the app navigates back
                    // to the main screen.
                    view.deleteGroupSuccessDialog();
                    view.navigate(new ActionBackMain());
                }, (e) -> {
                    if(e instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showErrorDialog(e.getLocalizedMessage());
                    }
                });
        baseCompositeSubscription.add(subscribe);
    }
}
