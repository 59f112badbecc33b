/*
 * Lists the members of a channel and offers actions on them through
 * AllUsersGroupFragmentPresenter. The edit-mode flag comes from the arguments and is shared with
 * the presenter. In edit mode, tapping another member asks to confirm removal and the rows show a
 * remove icon. Otherwise a sheet of actions opens, and its choices depend on the channel type,
 * whether the presenter is in dialog mode, and admin status. The current user's own row never
 * reacts to a tap.
 */
package com.aldenix.core.fragment.users;

import com.aldenix.core.R;
import com.aldenix.core.adapter.users.UsersGroupAdapter;
import com.aldenix.core.fragment.base.AllUsersBaseFragment;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.presenter.users.AllUsersGroupFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToAllUsers;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class AllUsersGroupFragment extends AllUsersBaseFragment implements UsersGroupAdapter.OnUserSelectedListener {
    private UsersGroupAdapter adapter;
    /**
     * This class's own presenter field, typed as the group presenter and assigned in getPresenter.
     * setup reads it, so getPresenter must have run first.
     */
    private AllUsersGroupFragmentPresenter presenter;

    private boolean editMode = false;

    @Override
    protected void setup() {
        adapter = new UsersGroupAdapter(presenter.getProxy(), getUserChannelType());
        // Edit mode is read from the arguments before the list is attached, so the presenter and
        // showDisplayRemoveIcon agree from the start.
        editMode = ActionToAllUsers.getEditMode(getArguments());
        presenter.setEditMode(editMode);
        adapter.setUserSelectedListener(this);
        usersList.setItemAnimator(null);
        usersList.setAdapter(adapter);
        adapter.startProxy();
    }

    @Override
    protected AllUsersBaseFragmentPresenter getPresenter(AllUsersFragmentView fragmentView) {
        presenter = new AllUsersGroupFragmentPresenter(fragmentView);
        return presenter;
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
        // A remove icon appears only in edit mode and never on the current user's row, because
        // that row ignores taps.
        if(!editMode) return false;
        return !Objects.equals(user.getUid(), SHUserManager.getInstance().getCurrentUid());
    }

    @Override
    public void onUserSelected(User user) {
        if(Objects.equals(user.getUid(), SHUserManager.getInstance().getCurrentUid())) return;
        if(editMode) {
            removeUser(user);
        } else {
            actionUser(user);
        }
    }

    private void actionUser(User user)
    {
        // Each button callback reaches the fragment only through this weak reference, so an open
        // sheet does not keep the fragment alive. If the fragment is gone, the callback returns
        // without acting.
        WeakReference<AllUsersGroupFragment> ref = new WeakReference<>(this);
        User cachedUser = SHUserManager.getInstance().getCachedUser();

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do));

        // Buttons by channel type: GROUP gets send message (unless the presenter is in dialog
        // mode) and add contact. FEED gets report and open feed. FORUM gets report, plus send
        // message in the admin case below. Any other type gets report only.
        if(getUserChannelType() == ChannelType.GROUP)
        {
            if(!presenter.isDialog())
            {
                builder
                    .button(getString(R.string.user_send_message), i-> {
                        AllUsersGroupFragment frag = ref.get();
                        if(frag == null) return true;
                        frag.presenter.sendMessage(user);
                        return true;
                    });
            }
            builder
                    .button(getString(R.string.user_add_contact), i-> {
                        AllUsersGroupFragment frag = ref.get();
                        if(frag == null) return true;
                        frag.presenter.addContact(user);
                        return true;
                    });
        }
        else if(getUserChannelType() == ChannelType.FEED)
        {
            builder
                    .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report), i-> {
                        AllUsersGroupFragment frag = ref.get();
                        if(frag == null) return true;
                        frag.reportAction(user);
                        return true;
                    });
            builder
                    .button(getString(R.string.open_feed), i-> {
                        AllUsersGroupFragment frag = ref.get();
                        if(frag == null) return true;
                        frag.presenter.openUserGroup(user);
                        return true;
                    });
        }
        else if(getUserChannelType() == ChannelType.FORUM)
        {
            if(!presenter.isDialog())
            {
                // Outside dialog mode, messaging in a forum is offered when either the tapped user
                // or the current cached user is an admin or feed admin. For example, when neither
                // is, the sheet shows only report and cancel.
                if(presenter.isUserAdmin(user) ||
                        presenter.isUserFeedAdmin(user) ||
                        presenter.isUserAdmin(cachedUser) ||
                        presenter.isUserFeedAdmin(cachedUser))
                {
                    builder
                        .button(getString(R.string.user_send_message), i-> {
                            AllUsersGroupFragment frag = ref.get();
                            if(frag == null) return true;
                            frag.presenter.sendMessage(user);
                            return true;
                        });
                }
            }

            builder
                    .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report), i-> {
                        AllUsersGroupFragment frag = ref.get();
                        if(frag == null) return true;
                        frag.reportAction(user);
                        return true;
                    });
        }
        else
        {
            builder
                    .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report), i-> {
                        AllUsersGroupFragment frag = ref.get();
                        if(frag == null) return true;
                        frag.reportAction(user);
                        return true;
                    });
        }

        // Cancel is always added as the last button, after every type-specific one.
        builder.button(getString(R.string.cancel));
        registerDialog(builder.build()).show();
    }

    private void removeUser(User user)
    {
        // Removal goes through a confirmation popup, and presenter.delete runs only on yes.
        WeakReference<AllUsersGroupFragment> ref = new WeakReference<>(this);
        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.confirm_remove_member))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER ,getString(R.string.yes), i -> {
                    AllUsersGroupFragment frag = ref.get();
                    if(frag == null) return true;
                    frag.presenter.delete(user);
                    return true;
                })
                .build()).show();
    }

    private void reportAction(User user)
    {
        // Reporting also needs confirmation, and presenter.report is called only from the yes
        // button.
        WeakReference<AllUsersGroupFragment> ref = new WeakReference<>(this);
        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.report_user_question))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.yes), i-> {
                    AllUsersGroupFragment frag = ref.get();
                    if(frag == null) return true;
                    frag.presenter.report(user);
                    return true;
                })
                .build()).show();
    }
}
