/*
 * Configures the shared search screen for feeds, reading pick mode and podcast options from the
 * fragment arguments and passing them to its presenter together with a provider stack. The stack
 * and firstTime live on the fragment instance, so they survive view recreation while the presenter
 * is rebuilt each time. The title getters supply localized labels the presenter requests through
 * the view contract.
 */
package com.aldenix.core.fragment.search;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.aldenix.core.R;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.mvp.presenter.search.SearchBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.search.SearchFeedFragmentPresenter;
import com.aldenix.core.mvp.view.contract.search.SearchFeedFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToPickFeed;
import com.aldenix.core.ui.navigation.actions.ActionToSearchFeedPodcast;
import com.aldenix.core.ui.navigation.actions.ActionToSearchFeedTag;

public class SearchFeedFragment extends SearchBaseFragment implements SearchFeedFragmentView {
    private static final String TAG = "SearchFeedFragment";

    /**
     * Kept across view recreations, so the selected provider persists when onCreateView runs
     * again.
     */
    private final SHSearchManager.ProviderStack stack = new SHSearchManager.ProviderStack();
    private SearchFeedFragmentPresenter presenter;
    private boolean firstTime = true;

    @Override
    SearchBaseFragmentPresenter createPresenter() {
        presenter = new SearchFeedFragmentPresenter(this);
        return presenter;
    }

    @Override
    void onPresenterCreated(@Nullable Bundle savedInstanceState) {
        // Flags are read afresh on every view creation and passed to setup before any initial
        // selection is made.
        boolean pickMode = ActionToPickFeed.isPick(getArguments());
        boolean separatePodcast = ActionToSearchFeedPodcast.isPodcastSeparate(getArguments());
        boolean searchPodcast = ActionToSearchFeedPodcast.isPodcastSearch(getArguments());
        presenter.setup(stack, pickMode, searchPodcast, separatePodcast);

        // The initial tab and hashtag are applied only on the first view creation of this
        // instance, so a recreated view keeps the user's current choice.
        if (firstTime) {
            String searchName = ActionToSearchFeedTag.getHashtag(getArguments());

            // Podcast search shown inside the combined list opens tab 2; otherwise a hashtag
            // argument opens tab 0 and its text, through the TextWatcher, starts a search
            // immediately.
            if (searchPodcast && !separatePodcast) {
                stack.select(2); //select podcast tab
            } else if (searchName != null) {
                stack.select(0);
                searchBar.setText(searchName);
            }

            firstTime = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops this class's typed presenter reference as well; the base class clears its own
        // copy.
        presenter = null;
    }

    @Override
    public String getTopFeedTitle() {
        return requireContext().getString(R.string.feeds);
    }

    @Override
    public String getLatestFeedTitle() {
        return requireContext().getString(R.string.latest);
    }

    @Override
    public String getPodcastFeedTitle() {
        return requireContext().getString(R.string.podcasts);
    }

    @Override
    public String getHashTagsTitle() {
        return requireContext().getString(R.string.hashtags);
    }
}
