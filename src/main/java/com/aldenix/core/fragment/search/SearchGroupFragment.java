/*
 * Configures the shared search screen for groups by creating a group presenter and handing it a
 * provider stack held by the fragment instance, so the stack survives view recreation; no titles
 * or arguments are involved.
 */
package com.aldenix.core.fragment.search;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.mvp.presenter.search.SearchBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.search.SearchGroupFragmentPresenter;
import com.aldenix.core.mvp.view.contract.search.SearchGroupFragmentView;

public class SearchGroupFragment extends SearchBaseFragment implements SearchGroupFragmentView {

    private static final String TAG = SearchForumFragment.class.getSimpleName();
    private final SHSearchManager.ProviderStack stack = new SHSearchManager.ProviderStack();
    private SearchGroupFragmentPresenter presenter;

    @Override
    SearchBaseFragmentPresenter createPresenter() {
        presenter = new SearchGroupFragmentPresenter(this);
        return presenter;
    }

    @Override
    void onPresenterCreated(@Nullable Bundle savedInstanceState) {
        presenter.setup(stack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the typed presenter reference this subclass keeps alongside the base class's
        // copy.
        presenter = null;
    }
}
