/*
 * Feed card contract: image URL, name with an admin flag, description, four counts, top title and
 * subtitle, and whether forums show.
 */
package com.aldenix.core.mvp.view.contract;

public interface ExploreFeedsItemView {
    void setFeedImage(String imageUrl);

    void setFeedName(String name, boolean admin);

    void setFeedDescription(String description);

    void setForums(int forum);

    void setSubscribers(int subscribers);

    void setFollowers(int followers);

    void setMembers(int members);

    void setTopTitle(String topTitle);

    void setTopSubTitle(String topSubTitle);

    void showForums(boolean show);
}
