/*
 * Fills the shared users-list screen of AllUsersBaseFragment with
 * AllUsersFollowersFragmentPresenter and a UsersGroupAdapter that reads the presenter's proxy.
 * Tapping a user opens that user's group through the presenter, and the remove icon is never
 * shown.
 */
package com.aldenix.core.fragment.users;

import com.aldenix.core.adapter.users.UsersGroupAdapter;
import com.aldenix.core.fragment.base.AllUsersBaseFragment;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.users.AllUsersFollowersFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

public class AllUsersFollowersFragment extends AllUsersBaseFragment implements UsersGroupAdapter.OnUserSelectedListener {
    private UsersGroupAdapter adapter;

    @Override
    protected void setup() {
        adapter = new UsersGroupAdapter(presenter.getProxy(), getChannelType());
        adapter.setUserSelectedListener(this);
        usersList.setItemAnimator(null);
        usersList.setAdapter(adapter);
        // The proxy starts only after the adapter is attached. onDestroyView detaches the adapter,
        // stops the proxy and nulls the field, so a repeated call skips the stop.
        this.adapter.startProxy();
    }

    @Override
    protected AllUsersBaseFragmentPresenter getPresenter(AllUsersFragmentView fragmentView) {
        return new AllUsersFollowersFragmentPresenter(fragmentView);
    }

    @Override
    public void onDestroyView() {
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
