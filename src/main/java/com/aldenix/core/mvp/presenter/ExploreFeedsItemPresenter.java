/*
 * Binds one explore-list Feed to its row view. The view is held through a weak reference, so a
 * discarded row is not kept alive by this presenter.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.adapter.ExploreFeedsAdapter;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.ExploreFeedsItemView;

import java.lang.ref.WeakReference;

public class ExploreFeedsItemPresenter {
    private final WeakReference<ExploreFeedsItemView> view;

    public ExploreFeedsItemPresenter(ExploreFeedsItemView view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Does nothing once the view has been collected. It sets the name, verified flag and image,
     * and clears the description. FEED mode shows followers, PODCAST mode shows the same follower
     * count as subscribers, and any other mode shows the forums section with member and forum
     * counts.
     */
    public void handleBinding(ExploreFeedsAdapter.Mode mode, Feed item) {
        ExploreFeedsItemView v = view.get();
        if (v == null)
            return;
        v.setFeedName(item.getName(), item.getIsVerified());
        v.setFeedDescription(null);
        v.setFeedImage(item.getLinkOptimized().groupImage);

        if (mode == ExploreFeedsAdapter.Mode.FEED) {
            v.showForums(false);

            v.setFollowers(item.getFollowers());
        } else if (mode == ExploreFeedsAdapter.Mode.PODCAST) {
            v.showForums(false);

            v.setSubscribers(item.getFollowers());
        }else {
            v.showForums(true);

            v.setMembers(item.getForumMembers());
            v.setForums(item.getForumCount());
        }
    }
}
