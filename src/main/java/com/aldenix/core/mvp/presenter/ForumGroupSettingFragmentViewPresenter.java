/*
 * Presenter for a forum's settings screen. setup caches the forum and its toggle values, then
 * setAdmin decides which admin, feed, direct-message, deep-link and join controls the view shows.
 * Privacy, save/forward protection, admin-only protection and notifications each follow one
 * pattern: check connectivity, call the server with a timeout, and only on success write the new
 * value into the cached field and the view. Leave, delete and direct-message actions use the same
 * connectivity-then-timeout flow, and each disposable is added to baseCompositeSubscription. setup
 * must run first, because every other method reads the cached forum.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.ForumGroupSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionBackMain;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToAllUsers;
import com.aldenix.core.ui.navigation.actions.ActionToChatColorEdit;
import com.aldenix.core.ui.navigation.actions.ActionToChatForumInfoSettings;
import com.aldenix.core.ui.navigation.actions.ActionToDeepLink;
import com.aldenix.core.ui.navigation.actions.ActionToGroupMembers;
import com.aldenix.core.ui.navigation.actions.ActionToPaymentFlow;
import com.aldenix.core.ui.navigation.actions.ActionToPodcastLink;
import com.aldenix.core.ui.navigation.actions.ActionToWallpaperEdit;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ForumGroupSettingFragmentViewPresenter extends PresenterBase {
    private final String TAG = ForumGroupSettingFragmentViewPresenter.class.getSimpleName();

    /**
     * Set only by setup. openDirectMessage is the one action that returns early while it is still
     * null; the navigation methods pass it on as is.
     */
    private Forum forum;
    /**
     * True when there is no subscription or the subscription is muted. In that state
     * setNotificationStatus shows the turn-on text.
     */
    private boolean notificationStatus;
    private boolean privateStatus;
    /**
     * Copied from the forum in setup and replaced only by a confirmed update. The int values are
     * passed through unchanged and never interpreted here.
     */
    private int disableSaveForward;
    private int onlyAdminProtectStatus;

    public ForumGroupSettingFragmentViewPresenter(ForumGroupSettingFragmentView view) {
        super(view);
    }

    /**
     * The notification and admin helpers fetch the view themselves, so they run before this
     * method's own view null check. The view is then filled from the same forum values that were
     * cached.
     */
    public void setup(Forum forum) {
        this.forum = forum;
        Subscription subscription = forum.getSubscription();
        // Example: a null subscription gives true, and a subscription whose isMute is false gives
        // false.
        notificationStatus = subscription == null || subscription.isMute();
        privateStatus = forum.getIsPrivate();
        disableSaveForward = forum.getSaveForwardProtect();
        onlyAdminProtectStatus = forum.getOnlyAdminProtect();

        setAdmin();
        setNotificationStatus();

        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }

        view.setPrivateStatus(forum.getIsPrivate());
        view.setOnlyAdminProtectStatus(forum.getOnlyAdminProtect());
        view.setDisableEnableForwardSaveStatus(disableSaveForward);
    }

    /**
     * Computes three flags from the cached user and the forum. isAdmin means the forum admin id
     * equals the user's uid. isFeed means the user's feed id equals the attached feed id.
     * isAdminFeed means the forum's admin feed id equals the attached feed id. Example: a
     * non-admin whose feed is "f" viewing a forum attached to "f" gets admin controls with isFeed
     * true and direct visibility (true, false).
     */
    public void setAdmin() {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        User currentUser = SHUserManager.getInstance().getCachedUser();
        boolean hasCachedUser = forum != null && currentUser != null;
        boolean isAdmin = hasCachedUser && Objects.equals(forum.getAdminId(), currentUser.getUid());
        boolean isFeed = false;
        boolean isAdminFeed = false;
        boolean isFeedPreset = false;
        String attachedFeedId = hasCachedUser ? forum.getFeedId() : null;
        if (attachedFeedId != null && !attachedFeedId.isEmpty()) {
            isFeed = Objects.equals(currentUser.getFeedId(), attachedFeedId);
            isAdminFeed = Objects.equals(forum.getAdminFeedId(), attachedFeedId);
            isFeedPreset = true;
        }
        if (isAdmin || isFeed) {
            view.setAdminVisibility(true, isFeed, isFeedPreset);
            view.setTextColorVisibility(StreamPalette.shouldConfigureText(forum.getPalette()));
            view.setDeepLinkVisibility(true);
            // Within the admin branch, only a feed member who is not the forum admin gets the
            // direct-message entry; the forum admin does not.
            if (!isAdmin && isFeed && isFeedPreset) {
                view.setDirectVisibility(true, false);
            } else {
                view.setDirectVisibility(false, false);
            }
        } else {
            // Example: a non-admin whose feed differs from the attached feed, on a forum whose
            // admin feed also differs, gets direct visibility (true, true).
            view.setAdminVisibility(false, false, isFeedPreset);
            view.setTextColorVisibility(false);
            // Non-admins see the deep-link entry only when the invite link is non-null and
            // non-empty.
            view.setDeepLinkVisibility(!(forum.getInviteLink() == null || forum.getInviteLink().isEmpty()));
            // Direct messaging is hidden from non-admins when the forum's admin feed is the
            // attached feed.
            view.setDirectVisibility(!isAdminFeed, isFeedPreset);
        }
        // The join row is tied only to whether a subscription exists, not to the user's role.
        view.setJoinVisibility(forum.getSubscription() != null);
        if (isFeedPreset) {
            view.setFeedForumMode();
        }
    }

    /**
     * Each navigation method wraps the cached forum in a navigation action and hands it to the
     * view.
     */
    public void openWallpaperEdit() {
        getView().navigate(new ActionToWallpaperEdit(forum));
    }

    public void openEditColor() {
        getView().navigate(new ActionToChatColorEdit(forum));
    }

    public void openEditForumFragment() {
        getView().navigate(new ActionToChatForumInfoSettings(forum));
    }

    public void openAllForumUsersFragment() {
        getView().navigate(new ActionToAllUsers(forum, true));
    }

    public void openInviteFriendsFragment() {
        getView().navigate(new ActionToGroupMembers(forum, CreateEditFlow.EDIT));
    }

    public void openDeepLinkFragment() {
        getView().navigate(new ActionToDeepLink(forum));
    }

    /**
     * privateStatus changes only in the success callback, so a failed or timed-out request leaves
     * the getter and the view at their previous value.
     */
    public void updateForumPrivacy(boolean status, String successMessage) {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        // The timeout of Configs.OPERATION_TIMEOUT seconds turns a slow request into a
        // TimeoutException. observeOn then delivers both callbacks on the Android main thread,
        // where they touch the view.
        Disposable disposable = SHChannelManager.getInstance().updateForumPrivacy(forum, status)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            privateStatus = status;
                            view.setPrivateStatus(status);
                            view.showSuccessDialog(successMessage);
                        },
                        error -> {
                            // A timeout is reported as a connection problem; any other failure
                            // gets the generic error dialog.
                            if (error instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showGlobalErrorDialog();
                            }
                        });
        // Kept with the presenter's other subscriptions in baseCompositeSubscription rather than
        // left unreferenced.
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Works the same way as updateForumPrivacy, but for the save/forward protection value:
     * disableSaveForward and the view switch to status only after the server call completes.
     */
    public void updateDisableForwardSave(int status, String successMessage) {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable = SHChannelManager.getInstance().updateSaveForwardProtectStatus(forum, status)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            disableSaveForward = status;
                            view.setDisableEnableForwardSaveStatus(status);
                            view.showSuccessDialog(successMessage);
                        },
                        error -> {
                            if (error instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showGlobalErrorDialog();
                            }
                        });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Works the same way for the admin-only protection value. onlyAdminProtectStatus changes only
     * after the server confirms.
     */
    public void updateOnlyAdminProtectStatus(int status, String successMessage) {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable = SHChannelManager.getInstance().updateOnlyAdminProtectStatus(forum, status)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            onlyAdminProtectStatus = status;
                            view.setOnlyAdminProtectStatus(status);
                            view.showSuccessDialog(successMessage);
                        },
                        error -> {
                            if (error instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showGlobalErrorDialog();
                            }
                        });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Sends the negation of the cached flag. Example: with notificationStatus true, the request
     * carries false; on success the flag becomes false and the label switches to the turn-off
     * text. Nothing changes on failure.
     */
    public void updateNotificationStatus(String successMessage) {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable = SHOperationManager.getInstance().updateNotificationStatus(forum, !notificationStatus)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            notificationStatus = !notificationStatus;
                            setNotificationStatus();
                            view.showSuccessDialog(successMessage);
                        },
                        error -> {
                            if (error instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showGlobalErrorDialog();
                            }
                        });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * The getters return the last confirmed values, which are still the setup values if every
     * update failed.
     */
    public boolean getNotificationStatus() {
        return notificationStatus;
    }

    public boolean getPrivateStatus() {
        return privateStatus;
    }

    public int getOnlyAdminProtectStatus() {
        return onlyAdminProtectStatus;
    }

    public int getSaveForwardProtect() {
        return disableSaveForward;
    }

    /**
     * Picks the label from the cached flag: true shows the turn-on text and false shows the
     * turn-off text.
     */
    public void setNotificationStatus() {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (notificationStatus) {
            view.setNotificationText(view.getTurnOnTextNotification());
        } else {
            view.setNotificationText(view.getTurnOffTextNotification());
        }
    }

    public void openLinkPodcastFragment() {
        getView().navigate(new ActionToPodcastLink(forum));
    }

    public void openPaymentFlow() {
        getView().navigate(new ActionToPaymentFlow(forum));
    }
    
    /**
     * On success the user is sent back to the main screen. A non-timeout error shows the error's
     * own localized message, not the generic dialog used by the toggles.
     */
    public void leaveForum() {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable = SHOperationManager.getInstance().leaveChannel(forum)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            getView().navigate(new ActionBackMain());
                        },
                        error -> {
                            if (error instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showErrorDialog(error.getLocalizedMessage());
                            }
                        });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Same flow as leaveForum, but it calls removeChannel and returns to the main screen on
     * success.
     */
    public void deleteForum() {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        Disposable disposable = SHOperationManager.getInstance().removeChannel(forum)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            getView().navigate(new ActionBackMain());
                        },
                        error -> {
                            if (error instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showErrorDialog(error.getLocalizedMessage());
                            }
                        });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Picks a recipient, checks for an existing dialog id, then either fetches or get-or-creates
     * the dialog. In feed mode the message goes to the attached feed's admin with group "feed".
     * Otherwise the feed id is cleared and the forum admin is the recipient with no group.
     */
    public void openDirectMessage(boolean orCreate, boolean isFeed) {
        ForumGroupSettingFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        if (forum == null) {
            return;
        }
        String adminId = forum.getAdminId();
        // Holds the forum's attached feed id, not an admin-specific id. The feed-mode check below
        // needs it.
        String adminFeedId = forum.getFeedId();
        String group = null;
        if (isFeed) {
            Feed adminFeed = forum.getAttachedFeed();
            // Feed mode needs both a non-empty attached feed id and the attached feed object; if
            // either is missing, the method returns silently.
            if (adminFeedId == null || adminFeedId.isEmpty() || adminFeed == null) {
                return;
            }
            // Direct messages to a feed go to the feed's admin
            adminId = adminFeed.getAdminId();
            group = "feed";
        } else {
            adminFeedId = null;
        }

        // With no recipient id there is nothing to open, so the generic error is shown.
        if (adminId == null || adminId.isEmpty()) {
            view.showGlobalErrorDialog();
            return;
        }
        // Continues only when getDialogIdWith returns non-null for this recipient, the FORUM type
        // and the feed id. Otherwise it returns without any message.
        if (SHOperationManager.getInstance().getDialogIdWith(adminId, ChannelType.FORUM, adminFeedId) == null) {
            return;
        }

        if (orCreate) {
            // A NoSuchElementException from this call is shown as the sorry-can't-direct text.
            Disposable disposable = SHOperationManager.getInstance().getOrCreateDialogWith(adminId, forum, adminFeedId, group)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.getOperationHelper().getComposeSingle())
                    .subscribe(dialog -> {
                                view.navigate(new ActionGoChat(dialog, ActionGoChat.Type.FROM_CHAT));
                            },
                            error -> {
                                if (error instanceof TimeoutException) {
                                    view.showInternetConnectionErrorDialog();
                                } else if (error instanceof NoSuchElementException) {
                                    view.showErrorDialog(view.getTextSorryCantDirect());
                                } else {
                                    view.showGlobalErrorDialog();
                                }
                            });
            baseCompositeSubscription.add(disposable);
        } else {
            // getDialogWith is converted with toSingle, so an empty result arrives as a
            // NoSuchElementException. The map casts the result to Channel so getIsRemoved can be
            // read.
            Disposable disposable = SHOperationManager.getInstance().getDialogWith(adminId, forum, adminFeedId, group)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .toSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(contact -> (Channel) contact)
                    .compose(view.getOperationHelper().getComposeSingle())
                    .subscribe(dialog -> {
                                // A dialog that has been removed is treated like a missing one, so
                                // the user gets the direct-message prompt instead of the chat.
                                if (dialog.getIsRemoved()) {
                                    view.showDirectMessageDialog(isFeed);
                                } else {
                                    view.navigate(new ActionGoChat(dialog, ActionGoChat.Type.FROM_CHAT));
                                }
                            },
                            error -> {
                                if (error instanceof TimeoutException) {
                                    view.showInternetConnectionErrorDialog();
                                } else if (error instanceof NoSuchElementException) {
                                    // No existing dialog leads to the same direct-message prompt
                                    // as a removed one, which lets the user choose to start one.
                                    view.showDirectMessageDialog(isFeed);
                                } else {
                                    view.showGlobalErrorDialog();
                                }
                            });
            baseCompositeSubscription.add(disposable);
        }
    }
}
