package com.aldenix.core.mvp.presenter;

import com.aldenix.core.adapter.ChatListAdapter;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHPodcastManager;
import com.aldenix.core.managers.SHTypingManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.MessageUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.ChatListItemView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Binds one chat list row. It is held per row and reused across bindings, so it tracks the last
 * image to avoid reloading it.
 */
public class ChatListItemPresenter {
    /**
     * The weak reference lets a recycled or destroyed row view be collected. Every method returns
     * early once the view is gone.
     */
    private final WeakReference<ChatListItemView> view;
    private String prevImage = null;

    private boolean bound = false;
    private final HashMap<String, String> renames = new HashMap<>();

    public ChatListItemPresenter(ChatListItemView view){
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(StreamBase stream, StreamPalette palette, boolean verifiedProfile, ChatListAdapter.Appearance appearance){
        ChatListItemView view = this.view.get();
        if (view == null) return;

        // More than two followers counts as a multi-member group. Two followers are treated as a
        // one-to-one chat.
        view.setMultiGroup(stream.getFollowers() > 2);

        final String groupImage = stream.getLinkOptimized().groupImage;
        // The image is reloaded on the first bind after unbinding, or when the URL changed. An
        // identical URL on a bound row is skipped to avoid flicker.
        if( !bound || !Objects.equals(groupImage, prevImage) ){
            view.setGroupImage(groupImage, stream.getThumb64());
            prevImage = groupImage;
        }

        // The rename map is rebuilt on every bind so names from a previous stream never leak into
        // this row. It maps user ids to display names used in typing and last-message text.
        renames.clear();
        if( stream instanceof Forum ) {
            Forum forum = (Forum)stream;
            if( forum.getAttachedFeed() != null ) {
                // Posts by the attached feed's admin appear under the feed's name instead of the
                // admin's.
                renames.put(forum.getAttachedFeed().getAdminId(), forum.getAttachedFeed().getName() );
            }
        }
        if( ChannelUtils.dialogWithFeedAdmin(stream)) {
            Subscription subscription = ChannelUtils.getDialogUser(stream);
            if( subscription != null )
                renames.put(subscription.getUserId(), stream.getName());
        }

        if (appearance == ChatListAdapter.Appearance.SUBSCRIPTION || appearance == ChatListAdapter.Appearance.PODCASTPAGE){
            view.setRightVisible(true);
            final long lastEntered = SHPodcastManager.getInstance().getLibraryOpenTime(stream.getId());
            // Falls back to the server timestamp when no podcast time exists. That timestamp also
            // drives the date shown on the right.
            final long updated = stream.getLastPodcast() == null? stream.getServerTimestampDate().getTime() : stream.getLastPodcast();
            // The unread count appears only in subscription appearance. On the podcast page, a
            // single space marks content newer than the last library visit, while an empty string
            // marks nothing new.
            if (stream.getNumberUnread() > 0 && appearance == ChatListAdapter.Appearance.SUBSCRIPTION){
                view.setRightSubtitle(StringUtils.suffixedNumber(stream.getNumberUnread()));
            } else {
                // A lastEntered of 0 means the library was never opened, so anything counts as new
                // there.
                if ( ((lastEntered != 0) && (updated <= lastEntered)) || (appearance != ChatListAdapter.Appearance.PODCASTPAGE) ){
                    view.setRightSubtitle("");
                } else {
                    view.setRightSubtitle(" ");
                }
            }
            view.setRightTitle(DateUtils.dateStringShort(new Date(updated)));

        } else {
            view.setRightVisible(false);
        }


        if(stream instanceof Feed) {
            view.swapIndicatorVisible();
            view.setLockIcon(false);
            view.setByTitle(null);
            if (appearance == ChatListAdapter.Appearance.PODCASTPAGE){
                view.setSubtitle(null);
                view.setSubtitleVisibility(false);
            } else {
                String subtitle = ((Feed)stream).getBio();
                view.setSubtitle(subtitle);
                view.setSubtitleVisibility(subtitle != null && !subtitle.isEmpty());
            }
            view.setSubtitleMultiline(false);
            view.setSubtitleCategory(false);
            view.setClaimVisibility(((Feed)stream).getIsVerified());
            // This only ever turns the icon on for feeds. It relies on the view's existing state
            // otherwise.
            if( verifiedProfile ) view.setFeedIconVisibility(true);
            view.setReadsStatus(0);
            view.setOnlineIcon(false);
            view.setDotsVisible(false);
        } else if(stream instanceof Forum) {
            final Forum forum = (Forum) stream;
            if( forum.isFeedOwned() ) {
                view.setByTitle(forum.getFeedName());
            } else {
                view.setByTitle(forum.getAdminName());
            }
            if (forum.getFeedName() != null && !forum.getFeedName().isEmpty()) {
                view.setSubtitle(forum.getFeedName());
            } else {
                view.setSubtitle(forum.getCategory());
            }
            view.setLockIcon(forum.getIsPrivate());
            view.setSubtitleCategory(true);
            view.setClaimVisibility(false);
            view.setSubtitleMultiline(false);
            view.setFeedIconVisibility(false);
            view.setReadsStatus(0);
            if(forum.getIsOnline())
                view.setOnlineIcon(true);
            else
                view.setOnlineIcon(false);
            view.setDotsVisible(false);
        } else if( stream instanceof Channel) {
            view.setLockIcon(false);
            final Channel channel = (Channel)stream;
            view.setByTitle(null);
            final Message message = channel.getLastMessageObject();
            final List<SHTypingManager.TypingInfo> typingInfos =
                    channel.getTypingInfos() == null ? null :
                        SHTypingManager.getInstance().filterTyping(channel.getTypingInfos());
            final SHChannelManager.Draft streamDraft = SHChannelManager.getInstance().getStreamDraft(channel.getId());
            // Typing takes priority over a draft, which in turn takes priority over the last
            // message.
            if( typingInfos != null && !typingInfos.isEmpty()) {
                if( channel.getIsDialog()) {
                    // A dialog has one other participant, so only the first typing entry is shown.
                    view.setSubtitle(SHTypingManager.getInstance().justTypingString(typingInfos.get(0)));
                } else {
                    final List<String> texts =
                            SHTypingManager.getInstance().typingToText(typingInfos,
                                    ChannelUtils.channelUserType(stream),
                                    renames);
                    final StringBuilder builder = new StringBuilder();
                    // Joins the entries with ", " but puts no separator after the last one. For
                    // example, three entries give "a, b, c".
                    final int last = texts.size()-1;
                    int i = 0;
                    for (String text : texts){
                        builder.append(text);
                        if( i!=last)
                            builder.append(", ");
                        ++i;
                    }
                    view.setSubtitle(builder.toString());
                }
                view.setReadsStatus(0);
                view.setDotsVisible(true);
            } else {
                if( streamDraft != null ) {
                    view.setSubtitleDraft(streamDraft.getDraft());
                    view.setReadsStatus(0);
                    view.setDotsVisible(false);
                }
                else if (message != null) {
                    final String currentId = SHUserManager.getInstance().getCurrentUid();
                    view.setSubtitle(MessageUtils.getLastText(message, currentId, !channel.getIsDialog(), renames));
                    // Read status applies only to the user's own messages whose type is not 6. It
                    // is 1 when no reads are counted and 2 when at least one read exists.
                    if (currentId.equals(message.getFromID()) && message.getNumType() != PacketBase.TYPE_STATUS) {
                        view.setReadsStatus(message.getReadsCount() <= 0 ? 1 : 2);
                    } else {
                        view.setReadsStatus(0);
                    }
                    view.setDotsVisible(false);
                } else {
                    view.setSubtitle(null);
                    view.setReadsStatus(0);
                    view.setDotsVisible(false);
                }
            }
            view.setSubtitleCategory(false);
            view.setClaimVisibility(false);
            view.setSubtitleMultiline(false);
            view.setFeedIconVisibility(false);
            view.setOnlineIcon(channel.getIsOnline());
        } else {
            view.setLockIcon(false);
            view.setReadsStatus(0);
            view.setOnlineIcon(false);
            view.setDotsVisible(false);
        }

        view.setTitle(stream.getName());
        view.setPalette(palette);

        // Set last, so the image check at the top treats the next bind as a rebind of the same
        // row.
        bound = true;
    }

    /**
     * Forces the next bind to reload the image even when the URL has not changed.
     */
    public void handleUnbinding(){
        bound = false;
    }
}
