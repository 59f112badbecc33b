/*
 * Lists the channels that a channel's admin subscribes to, each shown as a user. setup stores the
 * channel, builds the proxy with a filter that hides the channel itself, and creates a
 * MonitorCoordinator. Its primary monitor watches the admin's subscriptions, and for each
 * subscription its secondary monitor watches the channel named by that subscription's group id.
 * startPresenter converts the coordinator's channel events into users for the proxy and starts the
 * coordinator, but only when the admin id is non-empty. stopPresenter stops the coordinator and
 * releases the proxy.
 */
package com.aldenix.core.mvp.presenter.users;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHChannelManager;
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
import com.aldenix.core.monitor.MonitorCoordinator;
import com.aldenix.core.monitor.MonitorStore;
import com.aldenix.core.monitor.SingleMonitor;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

import java.util.Objects;

public class AllUsersFollowingFragmentPresenter extends AllUsersBaseFragmentPresenter {
    private final String TAG = AllUsersFollowingFragmentPresenter.class.getSimpleName();

    protected CollectionMonitorProxy<String, User> proxy;

    private StreamBase channel;

    private MonitorCoordinator<String, String, Subscription, StreamBase> monitorCoordinator;

    public AllUsersFollowingFragmentPresenter(AllUsersFragmentView view) {
        super(view);
    }

    @Override
    public void setup(StreamBase initialValue, final ChannelType type) {
        super.setup(initialValue, type);

        // getPrimaryMonitor reads the admin id from this field when it is called, not at setup
        // time.
        this.channel = initialValue;

        UsersComparator comparator = new UsersComparator(UsersComparator.Type.ASC, type, false);
        proxy = new CollectionMonitorProxy<>(comparator, null);

        monitorCoordinator = new MonitorCoordinator<String, String, Subscription, StreamBase>() {

            @Override
            public MonitorStore.Reference<String, StreamBase, SingleMonitor<String, StreamBase>>
            getSecondaryMonitor(CollectionMonitor.Record<String, Subscription> record) {
                final Subscription sub = record.getValue();
                // A subscription without a value, or with a null or empty group id, gets no
                // secondary monitor and so yields no channel.
                if (sub == null)
                    return null;

                String groupId = sub.getGroupId();
                if (groupId == null || groupId.isEmpty())
                    return null;

                // The channel is watched with the type passed to setup, which the anonymous class
                // captures.
                return SHChannelManager.getInstance().watchForChannel(groupId, type, true).cast();
            }

            @Override
            public MonitorStore.Reference<String, CollectionMonitor.Record<String, Subscription>, CollectionMonitor<String, String, Subscription>>
            getPrimaryMonitor() {
                // A null admin id becomes an empty string here; startPresenter does not start the
                // coordinator in that case.
                String adminId = channel.getAdminId() != null ? channel.getAdminId() : "";
                return SHSubscriptionManager.getInstance().watchForUserSubscriptions(adminId, type).cast();
            }
        };

        // remove this channel from list
        proxy.setFilter(user -> !Objects.equals(user.getUid(), initialValue.getId()));
    }

    @Override
    public CollectionMonitorProxy<String, User> getProxy() {
        return proxy;
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        // With a null or empty admin id the proxy is not subscribed and the coordinator is not
        // started.
        if (channel != null && channel.getAdminId() != null && !channel.getAdminId().isEmpty()) {
            proxy.subscribe(monitorCoordinator.getEventSourceUi().map(event -> {
                if (event.getValue() == null)
                    return new Monitor.Event<>(event.getType(), null);

                StreamBase c = event.getValue().getValue();
                User user = null;
                // A null channel yields a record with the original key and a null user.
                if (c != null)
                    user = UserUtils.channelToUser(c);

                return new Monitor.Event<>(event.getType(), new CollectionMonitor.Record<>(event.getValue().getKey(), user));
            }));

            // The proxy subscribes before start, so it is already listening when the coordinator
            // begins.
            monitorCoordinator.start();
        }
    }

    @Override
    protected void updateBase(StreamBase base) {
        AllUsersFragmentView view = getViewAs();
        if (view == null)
            return;

        super.updateBase(base);

        // Only Feed exposes getFollowing, hence the cast behind the instanceof check.
        if (base instanceof Feed)
            view.setFollowing(((Feed)base).getFollowing());
    }

    @Override
    public void stopPresenter() throws Throwable {
        // This call runs even when startPresenter skipped start because the admin id was empty.
        monitorCoordinator.stop();

        proxy.release();

        super.stopPresenter();
    }

    @Override
    public void destroyPresenter() {
        super.destroyPresenter();
    }
}
