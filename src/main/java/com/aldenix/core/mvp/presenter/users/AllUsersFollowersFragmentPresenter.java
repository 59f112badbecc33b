/*
 * Presents the subscribers of one channel as a sorted user list. setup must run first: it keeps
 * the channel and builds the proxy with an ascending UsersComparator, no preprocessor and a filter
 * on the admin id. startPresenter then watches the channel's subscriptions, turns each
 * subscription event into a user record and feeds the mapped stream into the proxy. stopPresenter
 * parks the monitor and releases the proxy, and updateBase hands Feed follower data to the view.
 */
package com.aldenix.core.mvp.presenter.users;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.comparators.UsersComparator;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

import java.util.Objects;

public class AllUsersFollowersFragmentPresenter extends AllUsersBaseFragmentPresenter {
    private final String TAG = AllUsersFollowersFragmentPresenter.class.getSimpleName();

    private StreamBase channel;
    private SHSubscriptionManager.SubscriptionMonitorWrap monitor;

    protected CollectionMonitorProxy<String, User> proxy;

    public AllUsersFollowersFragmentPresenter(AllUsersFragmentView view) {
        super(view);
    }

    @Override
    public void setup(StreamBase channel, ChannelType channelType) {
        super.setup(channel, channelType);

        this.channel = channel;

        UsersComparator comparator = new UsersComparator(UsersComparator.Type.ASC, channelType, false);
        proxy = new CollectionMonitorProxy<>(comparator, null);

        // remove feed owner from list
        proxy.setFilter(user -> !Objects.equals(user.getUid(), channel.getAdminId()));
    }

    @Override
    public CollectionMonitorProxy<String, User> getProxy() {
        return proxy;
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        // The monitor is reused while it is non-null; stopPresenter clears it, so a start after a
        // stop asks the subscription manager again.
        if (monitor == null)
            monitor = SHSubscriptionManager.getInstance().watchForChannelSubscriptionsWrap(channel);

        proxy.subscribe(monitor.getValue().get().getEventSourceUi().map(event -> {
            if (event.getValue() == null)
                return new Monitor.Event<>(event.getType(), null);

            // A record whose subscription is null keeps its key but carries a null user, and still
            // reaches the proxy under that key.
            Subscription sub = event.getValue().getValue();
            User user = null;
            if (sub != null) {
                user = UserUtils.subscriptionToUser(sub);
                // The admin flag compares the converted user's uid with the admin id of the
                // channel stored in setup.
                user.setAdmin(Objects.equals(user.getUid(), channel.getAdminId()));
            }
            return new Monitor.Event<>(event.getType(), new CollectionMonitor.Record<>(event.getValue().getKey(), user));
        }));
    }

    @Override
    protected void updateBase(StreamBase base) {
        AllUsersFragmentView view = getViewAs();
        // Without a view, super.updateBase is skipped as well.
        if (view == null)
            return;

        super.updateBase(base);

        if (base instanceof Feed)
            view.setMembers(base.getFollowers());
    }

    @Override
    public void stopPresenter() throws Throwable {
        SHSubscriptionManager.SubscriptionMonitorWrap w = monitor;
        if (w != null) {
            // The monitor is parked with 10000 rather than released here, and the field is cleared
            // only when it was set.
            w.getValue().park(10000);
            monitor = null;
        }

        // The proxy is released after the monitor is parked and before the base class stops.
        proxy.release();

        super.stopPresenter();
    }

    @Override
    public void destroyPresenter() {
        super.destroyPresenter();
    }
}
