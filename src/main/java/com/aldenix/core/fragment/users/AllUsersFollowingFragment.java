/*
 * Same shared users-list screen, driven by AllUsersFollowingFragmentPresenter. Its adapter reads
 * that presenter's proxy, a tapped user's group is opened through the presenter, and no row shows
 * a remove icon.
 */
package com.aldenix.core.fragment.users;

import com.aldenix.core.adapter.users.UsersGroupAdapter;
import com.aldenix.core.fragment.base.AllUsersBaseFragment;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.users.AllUsersFollowingFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

public class AllUsersFollowingFragment extends AllUsersBaseFragment implements UsersGroupAdapter.OnUserSelectedListener {
    private UsersGroupAdapter adapter;

    @Override
    protected void setup() {
        adapter = new UsersGroupAdapter(presenter.getProxy(), getChannelType());
        adapter.setUserSelectedListener(this);
        usersList.setItemAnimator(null);
        usersList.setAdapter(adapter);
        // The proxy is started last, once the adapter is attached. onDestroyView detaches it first
        // and then stops the proxy, and skips the stop once the adapter has been nulled.
        adapter.startProxy();
    }

    @Override
    protected AllUsersBaseFragmentPresenter getPresenter(AllUsersFragmentView fragmentView) {
        return new AllUsersFollowingFragmentPresenter(fragmentView);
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
