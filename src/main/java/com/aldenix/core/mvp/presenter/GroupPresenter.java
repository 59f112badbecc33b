/*
 * Presents a group chat on top of the shared stream presenter: it supplies the GROUP type to the
 * channel and message monitors, and sets up the admin-only and toolbar controls each time a stream
 * is set. For a feed dialog it tells the message preprocessor which uid is the feed admin and what
 * name and image to show for them, or clears it.
 */
package com.aldenix.core.mvp.presenter;

import android.util.Log;

import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.preprocessors.MessageStreamPreprocessor;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.view.contract.StreamView;
import com.aldenix.core.ui.navigation.actions.ActionToAllUsers;

import java.util.Objects;

public class GroupPresenter extends StreamPresenter {

    private static final String TAG = GroupPresenter.class.getSimpleName();
    private Channel channel;

    public GroupPresenter(StreamView view, BaseToolbarPresenter baseToolbarPresenter,
                           MediaMessagePresenter.ProxyStore proxyStore) {
        super(view, baseToolbarPresenter, proxyStore);
        Log.d(TAG, "DBX03: GroupPresenter creating : ");
    }

    @Override
    protected ChannelType getChannelType() {
        return ChannelType.GROUP;
    }

    private void setActionButtons() {
        // An only-admin value below 1 means everyone may post; 1 or more limits posting to the
        // admin.
        boolean normal = channel.getOnlyAdminProtect() < 1;
        if (isAdmin()) {
            toggleOnlyAdminBubble(!normal);
            toggleOnlyAdminFrame(false);
        } else {
            // A non-admin in an admin-only group has any reply, draft text and recording cleared,
            // so nothing half-written stays around.
            if (!normal) {
                getBaseToolbarPresenter().hideReplyView();
                getBaseToolbarPresenter().setEditText("", true);

                getBaseToolbarPresenter().cancelRecordingView();
            }

            toggleOnlyAdminBubble(false);
            if (channel.getSubscription() == null) {
                toggleOnlyAdminFrame(false);
            } else {
                toggleOnlyAdminFrame(!normal);
            }
        }
        // The action button and join control are hidden in both branches; the toolbar shows only
        // for a subscriber when the channel is not removed and the user may post.
        if (channel.getSubscription() == null) {
            setActionButton(false);
            toggleJoin(false);
            toggleToolbar(false);
        } else {
            setActionButton(false);
            toggleJoin(false);
            toggleToolbar((!channel.isRemoved() && (normal || isAdmin())));
        }
    }

    @Override
    public void setStreamBase(StreamBase stream) {
        super.setStreamBase(stream);
        // The cast needs a Channel, and the controls are set only after the base class has taken
        // the stream.
        this.channel = (Channel) stream;
        setActionButtons();
        if ( getProxyStore().messageProxy.getPreprocessor() instanceof MessageStreamPreprocessor ) {
            MessageStreamPreprocessor  preprocessor =
                    (MessageStreamPreprocessor) getProxyStore().messageProxy.getPreprocessor();
            // In a dialog with the feed admin, the admin's uid comes from the dialog's user
            // subscription, but the name and images come from the channel. If the current user
            // owns the feed, their FEED channel data is used; in every other case the admin is
            // cleared.
            if (channel.getIsDialog() && ChannelUtils.flavourIsFeed(channel)) {
                User user = SHUserManager.getInstance().getCachedUser();
                if (ChannelUtils.dialogWithFeedAdmin(channel)) {
                    Subscription subscription = ChannelUtils.getDialogUser(channel);
                    if (subscription != null) {
                        User admin = UserUtils.subscriptionToUser(subscription);

                        UserUtils.UserChannelData userInfo = new UserUtils.UserChannelData(admin,
                            channel.getName(),
                            channel.getGroupImage(),
                            channel.getThumb64());
                        preprocessor.setFeedAdminUser(admin.getUid(), userInfo);
                    } else {
                        preprocessor.setFeedAdminUser(null, null);
                    }
                } else if ((user != null)
                    && Objects.equals(channel.getFlavour(), user.getFeedId())) {
                    UserUtils.UserChannelData userInfo = UserUtils
                            .getUserChannelData(user, ChannelType.FEED);
                    preprocessor.setFeedAdminUser(user.getUid(), userInfo);
                } else {
                    preprocessor.setFeedAdminUser(null, null);
                }
            }
        }
    }

    @Override
    public StreamBase getStreamBase() {
        return channel;
    }

    @Override
    public void openSettingFragment() {
        // Settings open only for subscribers; for other users this does nothing.
        if (channel.getSubscription() != null) {
            super.openSettingFragment();
        }
    }

    public void openAllGroupUsersFragment() {
        getView().navigate(new ActionToAllUsers(channel));
    }

    @Override
    SHChannelManager.ChannelMonitorWrap watchForStreamBase(String channelId) {
        return SHChannelManager.getInstance().watchForChannelWrap(channelId,
                ChannelType.GROUP, true);
    }

    @Override
    SHMessageManager.MessagesMonitorWrap watchForMessages(String channelId) {
        return SHMessageManager.getInstance().watchForMessagesWrap(channelId,
                null, ChannelType.GROUP, true);
    }
}
