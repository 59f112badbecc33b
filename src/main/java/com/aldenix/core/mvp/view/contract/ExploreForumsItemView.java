/*
 * Forum card contract; besides its setters, it asks the view to turn counts into member and
 * message text.
 */
package com.aldenix.core.mvp.view.contract;

public interface ExploreForumsItemView {
    void setChannelGroupName(String groupName);

    void setTopTitle(String topTitle);

    void setTopSubTitle(String topSubTitle);

    void setGroupImage(String image);

    void setForumCategory(String category);

    String getMemberText(int forumMemberNumber);

    String getMessagesText(int forumMemberNumber);
}
