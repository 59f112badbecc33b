/*
 * Supplies the shared profile-editing screen with its presenter. The base fragment asks
 * getBaseEditPresenter for one, and this version builds it from the view, the create/edit flow and
 * the extra navigation arguments.
 */
package com.aldenix.core.fragment.edit;

import com.aldenix.core.fragment.base.EditProfileBaseFragment;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.presenter.edit.EditProfilePagePresenter;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditProfile;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

public class EditProfilePageFragment extends EditProfileBaseFragment {

    @Override
    protected EditProfileBasePresenter getBaseEditPresenter(EditProfileBaseFragmentView view) {
        CreateEditFlow flow = ActionToEditProfile.getFlow(getArguments());
        // Extra args come from the same argument bundle, but through the generic NavigationAction
        // reader rather than the profile-specific one.
        ActionExtraArgs args = NavigationAction.getExtraArgs(getArguments());
        return new EditProfilePagePresenter(
                view, flow, args);
    }
}
