/*
 * Configures the shared search screen for forums: it creates a forum presenter, hands it a
 * provider stack kept on the fragment instance, and supplies the localized titles the presenter
 * asks for. The forum and community title pairs resolve to the same two strings, top and latest.
 */
package com.aldenix.core.fragment.search;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.aldenix.core.R;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.mvp.presenter.search.SearchBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.search.SearchForumFragmentPresenter;
import com.aldenix.core.mvp.view.contract.search.SearchForumFragmentView;

public class SearchForumFragment extends SearchBaseFragment implements SearchForumFragmentView {

    private static final String TAG = SearchForumFragment.class.getSimpleName();
    /**
     * Outlives each view, so the presenter rebuilt on view recreation receives the same stack.
     */
    private final SHSearchManager.ProviderStack stack = new SHSearchManager.ProviderStack();
    private SearchForumFragmentPresenter presenter;

    @Override
    SearchBaseFragmentPresenter createPresenter() {
        presenter = new SearchForumFragmentPresenter(this);
        return presenter;
    }

    @Override
    void onPresenterCreated(@Nullable Bundle savedInstanceState) {
        presenter.setup(stack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also clears the typed presenter reference kept by this subclass.
        presenter = null;
    }

    @Override
    public String getTopForumTitle() {
        return requireContext().getString(R.string.top);
    }

    @Override
    public String getLatestForumTitle() {
        return requireContext().getString(R.string.latest);
    }

    @Override
    public String getTopCommunityTitle() {
        return requireContext().getString(R.string.top);
    }

    @Override
    public String getLatestCommunityTitle() {
        return requireContext().getString(R.string.latest);
    }
}
