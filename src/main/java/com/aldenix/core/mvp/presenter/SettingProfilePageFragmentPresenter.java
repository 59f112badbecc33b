/*
 * Routes the profile-settings page to the forum and feed screens. Each entry point checks the
 * cached user: when the needed value is missing (the user name for the forum, the feed id for the
 * feed), the user goes to onboarding, which is blocked with the connection dialog when offline;
 * when it is present, the user goes straight to the edit screen with no network check. When there
 * is no cached user, nothing happens.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.SettingProfilePageFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionProfilesToFeedProfile;
import com.aldenix.core.ui.navigation.actions.ActionToEditProfile;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

public class SettingProfilePageFragmentPresenter extends PresenterBase {
    private final String TAG = SettingProfilePageFragmentPresenter.class.getSimpleName();

    public SettingProfilePageFragmentPresenter(SettingProfilePageFragmentView view) {
        super(view);
    }

    public void setup(){

    }

    /**
     * Treats the user name as the forum name: null or empty starts forum onboarding, while any
     * other value opens forum editing.
     */
    public void openEditForum() {
        SettingProfilePageFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        User user = SHUserManager.getInstance().getCachedUser();
        if(null == user) {
            return;
        }

        String forumName = user.getUserName();

        if(null == forumName || forumName.isEmpty()) {
            if(!SHConnectivityManager.isNetworkAvailable()) {
                view.showInternetConnectionErrorDialog();
            } else {
                openForumOnbarding();
            }
        } else {
            openEditForumPage();
        }
    }

    /**
     * Treats the feed id the same way: null or empty starts feed onboarding, while any other value
     * opens the feed profile screen.
     */
    public void openEditFeed() {
        SettingProfilePageFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        User user = SHUserManager.getInstance().getCachedUser();
        if(null == user) {
            return;
        }

        String feedId = user.getFeedId();

        if(null == feedId || feedId.isEmpty()) {
            if(!SHConnectivityManager.isNetworkAvailable()) {
                view.showInternetConnectionErrorDialog();
            } else {
                openFeedOnbarding();
            }
        } else {
            openFeedSettingFragment();
        }
    }

    public void openForumOnbarding() {
        getView().navigate(ActionEntries.onboardingForum(false));
    }

    public void openFeedOnbarding() {
        getView().navigate(ActionEntries.onboardingFeed(false));
    }

    public void openEditForumPage(){
        getView().navigate(new ActionToEditProfile(ChannelType.FORUM, CreateEditFlow.EDIT));
    }

    /**
     * Opens the edit screen for the GROUP channel in EDIT mode, separate from the FORUM edit
     * opened by `openEditForumPage`.
     */
    public void openEditGroupPage(){
        getView().navigate(new ActionToEditProfile(ChannelType.GROUP, CreateEditFlow.EDIT));
    }

    public void openFeedSettingFragment() {
        getView().navigate(new ActionProfilesToFeedProfile());
    }

}
