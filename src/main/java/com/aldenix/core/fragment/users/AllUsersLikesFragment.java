/*
 * Shared users-list screen driven by AllUsersLikesFragmentPresenter. A message read from the
 * arguments is set on that presenter before its proxy feeds a UsersGroupAdapter. Tapping a user
 * opens that user's group through the presenter, and no remove icon is shown.
 */
package com.aldenix.core.fragment.users;

import com.aldenix.core.adapter.users.UsersGroupAdapter;
import com.aldenix.core.fragment.base.AllUsersBaseFragment;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.users.AllUsersLikesFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToAllLikes;

public class AllUsersLikesFragment extends AllUsersBaseFragment implements UsersGroupAdapter.OnUserSelectedListener {
    private UsersGroupAdapter adapter;

    @Override
    protected void setup() {
        ((AllUsersLikesFragmentPresenter) presenter).setupMessage(ActionToAllLikes.getMessage(getArguments()));
        adapter = new UsersGroupAdapter(presenter.getProxy(), getChannelType());
        adapter.setUserSelectedListener(this);
        usersList.setItemAnimator(null);
        usersList.setAdapter(adapter);
        adapter.startProxy();
    }

    @Override
    protected AllUsersBaseFragmentPresenter getPresenter(AllUsersFragmentView fragmentView) {
        return new AllUsersLikesFragmentPresenter(fragmentView);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the proxy stops, and the null check skips the stop once
        // the adapter is cleared.
        usersList.setAdapter(null);
        if(adapter != null) {
            adapter.stopProxy();
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean showDisplayRemoveIcon(User user) {
        return false;
    }

    @Override
    public void onUserSelected(User user) {
        presenter.openUserGroup(user);
    }
}
