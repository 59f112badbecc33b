/*
 * Contract for the main home screen that moves between group, forum, alert, feed and podcast
 * sections. Callers push new channels, tweets and alerts, unread counts and user data, and switch
 * sections through the show methods. Phone, email and link strings are handed to the view to open.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.model.AlertRecord;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;

public interface MainHomeFragmentView extends IBaseUiView
{
    String getTextUnableToRetrieveFeed();

    void updateEmptyList();

    /**
     * Each incoming channel, tweet or alert carries an animate flag, so callers choose per item
     * whether its insertion is animated.
     */
    void newChannelCome(StreamBase streamBase,boolean animate);

    void newTweetCome(Message message,boolean animate);

    void newAlertCome(AlertRecord tweet,boolean animate);

    void shareMulti(Message message);

    void updatePodcastUnread(int totalUnread);

    void updateUser(User currentUser);

    /**
     * Unread counts arrive as the operation manager's UnreadData object rather than as separate
     * numbers.
     */
    void updateUnreadNotification(SHOperationManager.UnreadData data);

    void expandHeader(boolean expanded);

    void restoreScroll();

    void feedProfileRequiredDialog(boolean goToFeed);

    void preShowFeed();

    void preShowForum();

    void showGroup();

    void showForums();

    void showAlerts();

    void showFeedDashboard();

    void showFeedDirect();

    void showFeedChannels();

    void notifyAboutFeed(Feed defaultFeed);

    void setDataReady(boolean visible);

    void cleanupOverrideBackground();

    void setUpFeedImage(String feedUrl, String feedHeaderUrl);

    void setForumLayoutVisible(boolean visible);

    void showForumDirect();

    void setFeedLayoutVisible(boolean visible);

    /**
     * Two flags say whether the group screen or the feed screen is active, so the view picks its
     * profile tool from both.
     */
    void setProfileTool(boolean isGroupScreen, boolean isFeedScreen);

    void showPodcasts();

    void notifyAboutForum();

    void setFeedSuggestionState(boolean fabFeed);

    void openPhoneIntent(String str);

    void openEmailIntent(String str);

    void openLinkHtmlPage(String str);
}
