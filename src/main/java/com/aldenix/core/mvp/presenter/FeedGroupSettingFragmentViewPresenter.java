/*
 * Drives a feed settings screen. setup stores the feed and its subscription, derives
 * notificationStatus and chooses the visible controls by whether the current user is the feed's
 * admin. Navigation methods pass the stored feed inside action objects. User-triggered server
 * operations go through SHOperationManager after a view and network check. They are bounded by
 * Configs.OPERATION_TIMEOUT, observed on the main thread, wrapped by the view's operation helper
 * and tracked in baseCompositeSubscription. Most methods read the feed field, so setup must run
 * before them; notifyAboutFeed may later replace that field with a freshly loaded feed.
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
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.FeedGroupSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionBackMain;
import com.aldenix.core.ui.navigation.actions.ActionFeedToFeedClaim;
import com.aldenix.core.ui.navigation.actions.ActionFeedToFeedProfiles;
import com.aldenix.core.ui.navigation.actions.ActionFeedToManageCategories;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToAllUsers;
import com.aldenix.core.ui.navigation.actions.ActionToChatColorEdit;
import com.aldenix.core.ui.navigation.actions.ActionToDeepLink;
import com.aldenix.core.ui.navigation.actions.ActionToWallpaperEdit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FeedGroupSettingFragmentViewPresenter extends PresenterBase {
    private final String TAG = FeedGroupSettingFragmentViewPresenter.class.getSimpleName();

    /**
     * Set by setup and replaced by notifyAboutFeed on success.
     */
    private Feed feed;
    private Subscription subscription;

    /**
     * True when notifications are off, meaning the feed is muted or not subscribed at all; flipped
     * only after a successful server update.
     */
    public boolean notificationStatus;

    public FeedGroupSettingFragmentViewPresenter(FeedGroupSettingFragmentView view) {
        super(view);
    }

    /**
     * For example, a feed with no subscription gives notificationStatus true, so
     * setNotificationStatus shows the turn-on text.
     */
    public void setup(Feed feed) {
        this.feed = feed;

        subscription = feed.getSubscription();
        notificationStatus = subscription == null || subscription.isMute();

        setFeedSetting();
        setNotificationStatus();
    }

    public void openEditColor() {
        getView().navigate(new ActionToChatColorEdit(feed));
    }

    public void openWallpaperEdit() {
        getView().navigate(new ActionToWallpaperEdit(feed));
    }

    public void openFeedClaim() {
        getView().navigate(new ActionFeedToFeedClaim(feed));
    }

    public void openEditFeedProfileFragment()  {
        getView().navigate(new ActionFeedToFeedProfiles());
    }

    public void openManageCategoriesProfileFragment()  {
        getView().navigate(new ActionFeedToManageCategories(feed));
    }

    /**
     * Returns quietly at the first failed condition. Notification happens only when local info
     * exists and the feed notice was not yet given. The user's feed name must still equal their
     * first name, and the admin of the displayed feed must be the current user. The request uses
     * the user's own feed id, not the stored feed's id.
     */
    public void checkFeed() {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        User cu = SHUserManager.getInstance().getCachedUser();

        if (cu == null)
            return;

        String feedId = cu.getFeedId();
        User.LocalInfo info = cu.getLocalInfo();

        //We will not notify if any flag set
        if (info == null || info.isNotifiedAboutFeed())
            return;

        //Feed name still equals the first name
        //Not claimed user
        if (!Objects.equals(cu.getFeedName(), cu.getFirstName()))
            return;

        //Administrator of feed is user
        if (!Objects.equals(feed.getAdminId(), SHUserManager.getInstance().getCurrentUid()))
            return;

        //Looks like it is time to notify user
        notifyAboutFeed(feedId);
    }

    public void openDeepLinkFragment() {
        getView().navigate(new ActionToDeepLink(feed));
    }


    /**
     * Loads the channel as a FEED, casts it to Feed and converts it to a Single. On success it
     * replaces the stored feed, so later actions use the loaded one. The error handler is empty,
     * so a timeout or failure leaves the feed unchanged and shows nothing.
     */
    private void notifyAboutFeed(String feedId) {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        Disposable d = SHChannelManager.getInstance().getChannel(feedId, ChannelType.FEED)
                        .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {

                        })
                        .cast(Feed.class).toSingle()
                        .subscribe((f) -> {
                            feed = f;

                            v.notifyAboutFeed(feed);
                        }, (e) -> {

                        });

        baseCompositeSubscription.add(d);
    }

    /**
     * Guards run in order: view, network, stored feed, then admin id. A missing admin id shows the
     * global error dialog, while a missing feed returns silently. The create flag then chooses
     * between getting or creating a dialog and opening only an existing one.
     */
    public void openDirectMessage(boolean create) {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            v.showInternetConnectionErrorDialog();
            return;
        }

        if (feed == null)
            return;

        String adminId = feed.getAdminId();

        if (adminId == null || adminId.isEmpty()) {
            v.showGlobalErrorDialog();
            return;
        }

        // Returns without any message when no dialog id exists with the admin.
        if (SHOperationManager.getInstance().getDialogIdWith(adminId, ChannelType.FEED, null) == null)
            return;

        if (create) {
            Disposable d = SHOperationManager.getInstance().getOrCreateDialogWith(adminId, feed, null, null)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(v.getOperationHelper().getComposeSingle())
                    .subscribe(
                            (c) -> {
                                v.navigate(new ActionGoChat(c, ActionGoChat.Type.FROM_CHAT));
                            }, (e) -> {
                                // A timeout shows the connection dialog, NoSuchElementException
                                // shows the "no feed" text, and any other error shows the global
                                // dialog.
                                if (e instanceof TimeoutException)
                                    v.showInternetConnectionErrorDialog();
                                else if (e instanceof NoSuchElementException) {
                                    v.showErrorDialog(v.getTextSorryNoFeed());
                                }
                                else
                                    v.showGlobalErrorDialog();
                            });

            baseCompositeSubscription.add(d);
        }
        else {
            // toSingle sends an empty result to the error handler. There, NoSuchElementException
            // shows the direct-message dialog, just as a dialog marked removed does.
            Disposable d = SHOperationManager.getInstance().getDialogWith(adminId, feed, null, null)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .toSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .map( (r) -> (Channel)r)
                    .compose(v.getOperationHelper().getComposeSingle())
                    .subscribe((ch) -> {
                                if (ch.getIsRemoved())
                                    v.showDirectMessageDialog();
                                else
                                    v.navigate(new ActionGoChat(ch, ActionGoChat.Type.FROM_CHAT));
                            }, (e) -> {
                        if (e instanceof TimeoutException)
                            v.showInternetConnectionErrorDialog();
                        else if (e instanceof NoSuchElementException)
                            v.showDirectMessageDialog();
                        else
                            v.showGlobalErrorDialog();

                    });

            baseCompositeSubscription.add(d);
        }
    }

    public void openAllFeedUsersFragment() {
        getView().navigate(new ActionToAllUsers(feed, true));
    }

    /**
     * Sends the opposite of the current state. For example, status true (muted) sends false, and
     * the same flag is passed as true to mute elsewhere.
     */
    public void updateNotificationStatus(String successMessage) {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            v.showInternetConnectionErrorDialog();
            return;
        }

        Disposable d = SHOperationManager.getInstance().updateNotificationStatus(feed, !notificationStatus)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(v.getOperationHelper().getComposeCompletable())
                .subscribe( () -> {
                    // Flipped only after success, so a failed request keeps both the flag and the
                    // label unchanged.
                    notificationStatus = !notificationStatus;

                    setNotificationStatus();

                    v.showSuccessDialog(successMessage);
                }, (e) -> {
                    if (e instanceof TimeoutException)
                        getView().showInternetConnectionErrorDialog();
                    else
                        getView().showErrorDialog(e.getLocalizedMessage());
                }

        );

        baseCompositeSubscription.add(d);
    }

    public boolean returnNotificationStatus() {
        return notificationStatus;
    }

    /**
     * True (notifications off) shows the turn-on label, and false shows the turn-off label.
     */
    public void setNotificationStatus() {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (notificationStatus)
            v.setNotificationText(v.getTurnOnTextNotification());
        else
            v.setNotificationText(v.getTurnOffTextNotification());
    }

    /**
     * Reports the feed's admin. On success it shows the report dialog and then navigates back to
     * the main screen; a timeout shows the connection dialog, and other errors show their
     * localized message.
     */
    public void report() {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            v.showInternetConnectionErrorDialog();
            return;
        }

        String adminId = feed.getAdminId();

        if (adminId == null || adminId.isEmpty()) {
            v.showGlobalErrorDialog();
            return;
        }

        Disposable d = SHOperationManager.getInstance().reportUser(adminId, feed)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(v.getOperationHelper().getComposeCompletable())
                .subscribe( () -> {
                            v.showReportSuccessDialog();
                            getView().navigate(new ActionBackMain());
                        },
                    (e) -> {
                        if (e instanceof TimeoutException)
                            getView().showInternetConnectionErrorDialog();
                        else
                            getView().showErrorDialog(e.getLocalizedMessage());

                    });

        baseCompositeSubscription.add(d);
    }

    public void deleteGroup() {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            v.showInternetConnectionErrorDialog();
            return;
        }

        // removeFeed is called without the feed; on success it navigates back to the main screen,
        // and errors are handled as in report.
        Disposable d = SHOperationManager.getInstance().removeFeed()
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(v.getOperationHelper().getComposeCompletable())
                .subscribe( () -> getView().navigate(new ActionBackMain()),
                        (e) -> {
                            if (e instanceof TimeoutException)
                                getView().showInternetConnectionErrorDialog();
                            else
                                getView().showErrorDialog(e.getLocalizedMessage());

                        }
                );

        baseCompositeSubscription.add(d);
    }

    public void leaveFeed() {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            v.showInternetConnectionErrorDialog();
            return;
        }

        // Leaves the stored feed; success and errors are handled as in deleteGroup.
        Disposable d = SHOperationManager.getInstance().leaveChannel(feed)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(v.getOperationHelper().getComposeCompletable())
                .subscribe( () -> getView().navigate(new ActionBackMain()),
                        (e) -> {
                            if (e instanceof TimeoutException)
                                getView().showInternetConnectionErrorDialog();
                            else
                                getView().showErrorDialog(e.getLocalizedMessage());

                        }
                );

        baseCompositeSubscription.add(d);
    }

    /**
     * An admin gets the admin layout, plus the text-color option when the feed's palette requires
     * it. Other users get the unsubscribed or non-admin layout, with claim and direct-message
     * options taken from the feed's flags. For non-admins, a non-empty group image is shown with a
     * blank subtitle; otherwise there is no image and the feed name becomes the subtitle.
     */
    public void setFeedSetting() {
        FeedGroupSettingFragmentView v = getViewAs();

        if (v == null)
            return;

        if (Objects.equals(feed.getAdminId(), SHUserManager.getInstance().getCurrentUid())) {
            v.setAdminVisibility();

            v.setTextColorVisibility(
                    StreamPalette.shouldConfigureText(feed.getPalette())
            );
        } else {
            if (subscription == null)
                v.setUnsubscribedVisibility();
            else
                v.setNotAdminVisibility();

            v.setClaimVisibility(feed.getAllowClaim());

            v.setDirectVisibility(feed.getAllowDirect());

            if (feed.getGroupImage() != null && !feed.getGroupImage().isEmpty()) {
                v.setImage(feed.getLinkOptimized().groupImage);
                v.setSubTitle("");
            } else {
                v.setImage(null);
                v.setSubTitle(feed.getName());
            }
        }
    }
}
