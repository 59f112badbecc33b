/*
 * Builds the group-editing presenter for the shared profile-editing screen. It passes the
 * presenter the view, plus the users list and the flow that ActionToEditGroup reads from this
 * fragment's argument bundle.
 */
package com.aldenix.core.fragment.edit;

import com.aldenix.core.fragment.base.EditProfileBaseFragment;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.presenter.edit.EditGroupPagePresenter;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup;

public class EditGroupPageFragment extends EditProfileBaseFragment {

    @Override
    protected EditProfileBasePresenter getBaseEditPresenter(EditProfileBaseFragmentView view) {
        return new EditGroupPagePresenter(view,
                ActionToEditGroup.getUsers(getArguments()),
                ActionToEditGroup.getFlow(getArguments()));
    }
}
