/*
 * Shows the members of a channel and offers per-user actions: remove, report, message and add to
 * contacts. setup chooses the user type, and when the channel is a Forum with a feed id or has a
 * feed flavour it also adds a UserRenamePreprocessor. startPresenter watches the channel's
 * subscriptions and converts each one to a user. When a feed id is known it also watches that
 * feed, hiding every user until the feed admin is known and then renaming that admin with the
 * feed's name and images. Each action runs as an Rx operation with a timeout, reports its outcome
 * through view dialogs and is added to baseCompositeSubscription.
 */
package com.aldenix.core.mvp.presenter.users;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.comparators.UsersComparator;
import com.aldenix.core.managers.utils.preprocessors.UserRenamePreprocessor;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AllUsersGroupFragmentPresenter extends AllUsersBaseFragmentPresenter {
    private final String TAG = AllUsersGroupFragmentPresenter.class.getSimpleName();

    private StreamBase channel;
    private String feedAdminId;
    private String feedId;
    private SHSubscriptionManager.SubscriptionMonitorWrap monitor;
    private SHChannelManager.ChannelMonitorWrap feedMonitor;

    protected CollectionMonitorProxy<String, User> proxy;
    private UserRenamePreprocessor preprocessor;

    private boolean editMode = false;

    public AllUsersGroupFragmentPresenter(AllUsersFragmentView view) {
        super(view);
    }

    @Override
    public void setup(StreamBase channel, ChannelType type) {
        super.setup(channel, type);

        this.channel = channel;

        // When channelUserType returns a type, it replaces the passed type for the comparator
        // only; super.setup has already received the original.
        ChannelType t = ChannelUtils.channelUserType(channel);
        if (t != null)
            type = t;

        if (channel instanceof Forum) {
            // feedId and preprocessor are always set together, and startPresenter relies on this
            // when it checks both.
            Forum forum = (Forum)channel;
            if (forum.getFeedId() != null && !forum.getFeedId().isEmpty()) {
                feedId = forum.getFeedId();
                preprocessor = new UserRenamePreprocessor();
            }
        }

        // This check runs after the Forum one, so a channel that matches both ends up with its
        // flavour as feedId.
        if (ChannelUtils.flavourIsFeed(channel)) {
            String r = channel.getFlavour();
            if (r != null && !r.isEmpty()) {
                feedId = r;
                preprocessor = new UserRenamePreprocessor();
            }
        }

        UsersComparator comparator = new UsersComparator(UsersComparator.Type.ASC, type, false);
        // The preprocessor stays null when no feed id was found, so no renaming applies.
        proxy = new CollectionMonitorProxy<>(comparator, preprocessor);

        // The admin filter applies only to Feed channels; other channels list their admin too.
        if (channel instanceof Feed)
            // remove feed owner from list
            proxy.setFilter(user -> !Objects.equals(user.getUid(), channel.getAdminId()));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public CollectionMonitorProxy<String, User> getProxy() {
        return proxy;
    }

    /**
     * Removes a user's subscription from this channel after checking for a view, a network
     * connection and a non-empty uid, in that order. Success shows nothing, a timeout shows the
     * connection dialog and any other error shows its localized message.
     */
    public void delete(User user) {
        AllUsersFragmentView view = getViewAs();
        if (view == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        final String userId = user.getUid();
        if (userId == null || userId.isEmpty()) {
            view.showGlobalErrorDialog();
            return;
        }

        // The operation is bounded by Configs.OPERATION_TIMEOUT seconds, and its results are
        // delivered on the main thread and passed through the view's operation helper.
        Disposable d = SHSubscriptionManager.getInstance()
                .unsubscribeUser(channel, user)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                }, e -> {
                    if (e instanceof TimeoutException)
                        view.showInternetConnectionErrorDialog();
                    else
                        view.showErrorDialog(e.getLocalizedMessage());
                });

        // Tracked in baseCompositeSubscription together with the presenter's other operations.
        baseCompositeSubscription.add(d);
    }

    /**
     * Reports the user within this channel, with the same checks and error handling as delete, but
     * shows a success dialog when done.
     */
    public void report(User user) {
        AllUsersFragmentView view = getViewAs();
        if (view == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        final String userId = user.getUid();
        if (userId == null || userId.isEmpty()) {
            view.showGlobalErrorDialog();
            return;
        }

        Disposable d = SHOperationManager.getInstance()
                .reportUser(userId, channel)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    view.showReportSuccessDialog();
                }, e -> {
                    if (e instanceof TimeoutException)
                        view.showInternetConnectionErrorDialog();
                    else
                        view.showErrorDialog(e.getLocalizedMessage());
                });

        baseCompositeSubscription.add(d);
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        // The monitor is kept while non-null; stopPresenter clears it so the next start watches
        // again.
        if (monitor == null)
            monitor = SHSubscriptionManager.getInstance().watchForChannelSubscriptionsWrap(channel);

        // The feed is watched only when setup found a feed id.
        if (preprocessor != null && feedId != null) {
            // The feed monitor is reused like the subscription monitor. Below, every user is
            // hidden until the feed admin is known; after a restart with a known admin, the filter
            // is left as it is.
            if (feedMonitor == null)
                feedMonitor =
                        SHChannelManager.getInstance().watchForChannelWrap(feedId, ChannelType.FEED, true);

            //lock filter
            if (feedAdminId == null)
                proxy.setFilter(new CollectionMonitorProxy.FalseFilter<>());

            // This subscription is made on every start, while the monitor itself is reused.
            Disposable d = feedMonitor.getValue().get().getEventSourceUi().subscribe(event -> {
                final Feed feed =  (Feed) event.getValue();
                if (feed == null)
                    return;

                // The first feed event fixes feedAdminId, and later events count only if they
                // carry the same non-null admin. For example, once admin u1 has been seen, an
                // event with admin u2 is ignored and the rename stays on u1.
                if (feedAdminId == null || (Objects.equals(feedAdminId, feed.getAdminId()) && feed.getAdminId() != null)) {

                    // unlock filter
                    if (feedAdminId == null)
                        proxy.setFilter(null);

                    feedAdminId = feed.getAdminId();
                    // Registers the feed's name, group image and thumbnail in the preprocessor
                    // against the admin's uid.
                    preprocessor.rename(
                            feed.getAdminId(),
                            new UserRenamePreprocessor.Rename(
                                    feed.getName(),
                                    feed.getLinkOptimized().groupImage,
                                    feed.getThumb64())
                    );
                }

            }, e -> {
            });
            baseCompositeSubscription.add(d);
        }

        proxy.subscribe(monitor.getValue().get().getEventSourceUi().map(event -> {
            if (event.getValue() == null)
                return new Monitor.Event<>(event.getType(), null);

            Subscription sub = event.getValue().getValue();
            User user = null;
            if (sub != null) {
                user = UserUtils.subscriptionToUser(sub);
                // channel is read into a local because updateBase can replace it or set it to
                // null.
                StreamBase current = channel;
                user.setAdmin(current != null && Objects.equals(user.getUid(), current.getAdminId()));
            }
            return new Monitor.Event<>(event.getType(), new CollectionMonitor.Record<>(event.getValue().getKey(), user));
        }));
    }

    @Override
    protected void updateBase(StreamBase base) {
        AllUsersFragmentView view = getViewAs();
        if (view == null)
            return;

        // channel is replaced even when base is null; after that, isUserAdmin returns false and
        // sendMessage does nothing.
        channel = base;

        super.updateBase(base);

        if (base == null)
            return;

        // Both branches pass getFollowers; only the view setter differs by channel kind.
        if (base instanceof Feed)
            view.setFollowers(base.getFollowers());
        else
            view.setMembers(base.getFollowers());
    }

    @Override
    public void stopPresenter() throws Throwable {
        SHSubscriptionManager.SubscriptionMonitorWrap sw = monitor;
        if (sw != null) {
            sw.getValue().park(10000);
            monitor = null;
        }

        // The feed monitor is parked the same way and is null when no feed id was set.
        SHChannelManager.ChannelMonitorWrap cw = feedMonitor;
        if (cw != null) {
            cw.getValue().park(10000);
            feedMonitor = null;
        }

        proxy.release();

        super.stopPresenter();
    }

    @Override
    public void destroyPresenter() {
        super.destroyPresenter();
    }

    /**
     * feedAdminId is set only by a feed event in startPresenter, so before one arrives this
     * compares against null.
     */
    public boolean isUserFeedAdmin(User user) {
        if (user == null)
            return false;

        return Objects.equals(user.getUid(), feedAdminId);
    }

    public boolean isUserAdmin(User user) {
        if (user == null)
            return false;

        if (channel == null)
            return false;

        return Objects.equals(user.getUid(), channel.getAdminId());
    }

    /**
     * Opens or reuses a direct dialog with the user; if the computed dialog id is this channel, it
     * pops back instead of navigating.
     */
    public void sendMessage(User user) {
        AllUsersFragmentView view = getViewAs();
        if (view == null || user == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        StreamBase base = channel;
        if (base == null)
            return;
        // A GROUP user type is passed as no context at all.
        ChannelType context = ChannelUtils.channelUserType(base);
        if (context == ChannelType.GROUP)
            context = null;

        String dialogContext = null;
        // The feed id becomes the dialog context when either the target user or the current user
        // is the feed admin.
        if (Objects.equals(user.getUid(), feedAdminId) ||
                Objects.equals(SHUserManager.getInstance().getCurrentUid(), feedAdminId)) {
            dialogContext = feedId;
        }

        String dialogId = SHOperationManager.getInstance().getDialogIdWith(user, context, dialogContext);
        // A null id ends the call without any message to the user.
        if (dialogId == null)
            return;

        // already in this dialog: go back
        if (Objects.equals(dialogId, base.getId())) {
            getView().popBack();
            return;
        }

        // The "feed" tag is sent only together with a feed context.
        Disposable d = SHOperationManager.getInstance()
                .getOrCreateDialogWith(user, base, dialogContext, dialogContext != null ? "feed" : null)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeSingle())
                .subscribe(newDialog -> {
                    view.navigate(new ActionGoChat(newDialog, ActionGoChat.Type.FROM_CHAT));
                }, e -> {
                    // A timeout shows the connection dialog; any other failure shows the generic
                    // error, not its message.
                    if (e instanceof TimeoutException)
                        view.showInternetConnectionErrorDialog();
                    else
                        view.showGlobalErrorDialog();
                });

        baseCompositeSubscription.add(d);
    }

    /**
     * Fetches the user's remote profile with the flag true and hands the result to the view's
     * addToContacts; an empty Maybe completes without calling either handler.
     */
    public void addContact(User user) {
        AllUsersFragmentView view = getViewAs();
        if (view == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        Disposable d = SHUserManager.getInstance()
                .getRemoteUser(user.getUid(), true)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeMaybe())
                .subscribe(view::addToContacts, e -> {
                    if (e instanceof TimeoutException)
                        view.showInternetConnectionErrorDialog();
                    else
                        view.showGlobalErrorDialog();
                });

        baseCompositeSubscription.add(d);
    }
}
