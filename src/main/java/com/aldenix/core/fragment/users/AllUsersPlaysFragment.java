/*
 * Shared users-list screen driven by AllUsersPlaysFragmentPresenter. A message from the arguments
 * is handed to that presenter first, then a UsersGroupAdapter is built on its proxy and started.
 * Taps open the user's group through the presenter, and remove icons stay hidden.
 */
package com.aldenix.core.fragment.users;

import com.aldenix.core.adapter.users.UsersGroupAdapter;
import com.aldenix.core.fragment.base.AllUsersBaseFragment;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.users.AllUsersPlaysFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToAllPlays;

public class AllUsersPlaysFragment extends AllUsersBaseFragment implements UsersGroupAdapter.OnUserSelectedListener {
    private UsersGroupAdapter adapter;

    @Override
    protected void setup() {
        ((AllUsersPlaysFragmentPresenter)presenter).setupMessage(ActionToAllPlays.getMessage(getArguments()));
        adapter = new UsersGroupAdapter(presenter.getProxy(), getChannelType());
        adapter.setUserSelectedListener(this);
        usersList.setItemAnimator(null);
        usersList.setAdapter(adapter);
        adapter.startProxy();
    }

    @Override
    protected AllUsersBaseFragmentPresenter getPresenter(AllUsersFragmentView fragmentView) {
        return new AllUsersPlaysFragmentPresenter(fragmentView);
    }

    @Override
    public void onDestroyView() {
        // Teardown reverses setup: the adapter is detached, the proxy is stopped, and the field is
        // nulled so the stop is not repeated.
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
