/*
 * Shows the settings screen for a group chat. onCreateView unpacks the Channel from the arguments,
 * creates the presenter, binds the option rows and then calls presenter.setup, which can then call
 * the setters below to show or hide rows and set texts. Rows that change state (notifications,
 * admin-only posting, leave, delete) first open a confirmation dialog and call the presenter only
 * from its confirm button. The other rows call presenter navigation methods directly. Click
 * handlers and dialog buttons reach the fragment through weak references, and onDestroyView drops
 * the bound view fields.
 */
package com.aldenix.core.fragment.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.mvp.presenter.ChatGroupSettingFragmentViewPresenter;
import com.aldenix.core.mvp.view.contract.ChatGroupSettingFragmentView;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class ChatSettingGroupFragment extends BaseFragment implements ChatGroupSettingFragmentView {

    private static final String TAG = "ChatSettingGroupFragment";

    //presenter
    private ChatGroupSettingFragmentViewPresenter presenter;

    //data
    private Channel channel;

    // views
    private ConstraintLayout llManageGroup;
    private ConstraintLayout llEditGroup;
    private ConstraintLayout llExitGroup;
    private ConstraintLayout llDeleteGroup;
    private ConstraintLayout llEditWalpaper;
    private ConstraintLayout llEditColor;
    private TextView notificationUpdateTitle;
    private TextView admin;
    private ConstraintLayout llDeepLink;
    private ConstraintLayout llOnlyAdminPost;
    private TextView adminPostOnlyTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_setting_group_fragment, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // channel stays null when there are no arguments and is passed to setup as it is.
            channel = (Channel) ChannelUtils.unpack(arguments);
        }

        // The presenter is stored before bindWidget, and the views are bound before setup. This
        // order lets any setter the presenter calls during setup find its view fields already set.
        setPresenterBase(new ChatGroupSettingFragmentViewPresenter(this));
        presenter = (ChatGroupSettingFragmentViewPresenter) getPresenterBase();
        bindWidget(view);

        presenter.setup(channel);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views so the fragment does not keep the old view tree. The setters below
        // rely on these fields, so they must only be called while the view exists.
        llDeleteGroup = null;
        llManageGroup = null;
        llEditGroup = null;
        llEditWalpaper = null;
        llEditColor = null;
        notificationUpdateTitle = null;
        admin = null;
        llExitGroup = null;
        llDeepLink = null;
        llOnlyAdminPost = null;
        adminPostOnlyTitle = null;
    }

    private void bindWidget(View view) {
        final WeakReference<ChatSettingGroupFragment> weakReference = new WeakReference<>(this);

        llManageGroup = view.findViewById(R.id.ll_manage_group);
        admin = view.findViewById(R.id.admin);
        // llNotification and the back button are held only as locals, so onDestroyView has nothing
        // of theirs to clear.
        ConstraintLayout llNotification = view.findViewById(R.id.ll_notification);
        llEditWalpaper = view.findViewById(R.id.ll_edit_wallpaper);
        llEditColor = view.findViewById(R.id.ll_edit_color);
        llExitGroup = view.findViewById(R.id.ll_exit_group);
        llDeleteGroup = view.findViewById(R.id.ll_delete_group);
        llEditGroup = view.findViewById(R.id.ll_edit_group);
        llDeepLink = view.findViewById(R.id.ll_deepLink);
        notificationUpdateTitle = view.findViewById(R.id.notification_update_title);
        llOnlyAdminPost = view.findViewById(R.id.ll_only_admin_post);
        adminPostOnlyTitle = view.findViewById(R.id.only_admin_post);
        ImageButton backButton = view.findViewById(R.id.llBack);

        llManageGroup.setOnClickListener(view15 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.presenter.openManageGroupFragment();
        });

        llNotification.setOnClickListener(view15 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.openNotificationUpdateDialog();
        });

        llExitGroup.setOnClickListener(view15 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.leaveGroupDialog();
        });

        llEditGroup.setOnClickListener(view14 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.presenter.openEditGroupFragment();

        });

        llDeleteGroup.setOnClickListener(view13 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.deleteGroupDialog();
        });

        llEditWalpaper.setOnClickListener(view13 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            presenter.openWallpaperEdit();
        });

        llEditColor.setOnClickListener(view1 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.presenter.openEditColor();
        });

        llDeepLink.setOnClickListener(view12 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.presenter.openDeepLinkFragment();
        });

        llOnlyAdminPost.setOnClickListener(view16 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.openOnlyAdminProtectDialog();
        });

        backButton.setOnClickListener(view17 -> {
            final ChatSettingGroupFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.popBack();
        });
    }

    @Override
    public void setAdminVisibility(boolean isVisible) {
        // A single flag drives the delete row, the admin label and the admin-only posting row
        // together.
        llDeleteGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        admin.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        llOnlyAdminPost.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDeepLinkVisibility(boolean isVisible) {
        llDeepLink.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDialogVisibility() {
        // Shows the exit row and hides the management, edit, admin and delete rows. The
        // admin-only, wallpaper, colour and deep-link rows are left as they are.
        llExitGroup.setVisibility(View.VISIBLE);
        llManageGroup.setVisibility(View.GONE);
        llEditGroup.setVisibility(View.GONE);
        admin.setVisibility(View.GONE);
        llDeleteGroup.setVisibility(View.GONE);
    }

    @Override
    public void setOnlyAdminProtectStatus(int protect) {
        // A value of 0 or below selects the set title, and 1 or more selects the clear title. For
        // example, 0 gives only_admin_set_title and 2 gives only_admin_clear_title.
        if (protect < 1) {
            adminPostOnlyTitle.setText(R.string.only_admin_set_title);
        } else {
            adminPostOnlyTitle.setText(R.string.only_admin_clear_title);
        }
    }

    @Override
    public void setWallpaperVisibility(boolean isVisible) {
        llEditWalpaper.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTextColorVisibility(boolean isVisible) {
        llEditColor.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNotificationText(String title) {
        notificationUpdateTitle.setText(title);
    }

    @Override
    public String getTurnOnTextNotification() {
        return getString(R.string.turn_on_notification);
    }

    @Override
    public String getTurnOffTextNotification() {
        return getString(R.string.turn_off_notification);
    }

    public void openNotificationUpdateDialog() {
        final WeakReference<ChatSettingGroupFragment> weakReference = new WeakReference<>(this);
        // The status is read twice while the dialog is built. Both the prompt and the success text
        // therefore reflect the state when the dialog opened, not when OK is pressed.
        String message = getString(presenter.getNotificationStatus() ?
                R.string.group_notification_message_on : R.string.group_notification_message_off);

        String successMessage = getString(presenter.getNotificationStatus() ?
                R.string.group_notification_success_on : R.string.group_notification_success_off);

        // Only the OK button calls the presenter, handing it the success text chosen above. The
        // cancel button is added without a handler.
        Dialog popupUtils = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP).
                body(message)
                .button(getString(R.string.ok), dialogInstance -> {

                    final ChatSettingGroupFragment fragment = weakReference.get();
                    if (fragment == null) return true;
                    fragment.presenter.updateNotificationStatus(successMessage);
                    return true;

                })
                .button(getString(R.string.cancel)).build();

        registerDialog(popupUtils).show();
    }

    public void openOnlyAdminProtectDialog() {
        final WeakReference<ChatSettingGroupFragment> weakReference = new WeakReference<>(this);
        // The status is captured once when the dialog opens, and both the prompt and the new state
        // are derived from that captured value.
        int protect = presenter.getOnlyAdminProtectStatus();

        String message = getString(protect < 1 ?
                R.string.only_admin_message_on : R.string.only_admin_message_off);

        Dialog popupUtils = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP).
                body(message).button(getString(R.string.cancel))
                .button(getString(R.string.yes), dialogInstance -> {

                    final ChatSettingGroupFragment fragment = weakReference.get();
                    if (fragment == null) return true;
                    // Flips the captured state. For example, protect 0 sends newState 1 with the
                    // set-success text, and protect 1 or more sends 0 with the clear-success text.
                    int newState = protect < 1 ? 1 : 0;
                    String successMessage = getString(newState < 1 ?
                            R.string.only_admin_clear_success : R.string.only_admin_set_success);
                    fragment.presenter.updateOnlyAdminProtectStatus(newState, successMessage);
                    return true;

                }).build();

        registerDialog(popupUtils).show();
    }

    public void leaveGroupDialog() {
        final WeakReference<ChatSettingGroupFragment> weakReference = new WeakReference<>(this);
        String body = getString(R.string.leave_group_dialog);
        Dialog popupUtils = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP).
                body(body)
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.leave), dialogInstance -> {
                    final ChatSettingGroupFragment fragment = weakReference.get();
                    if (fragment == null) return true;
                    // When the channel is a dialog, confirming calls deleteGroup instead of
                    // leaveChatGroup. The check reads this fragment's channel field, not the one
                    // reached through the weak reference.
                    if (channel.getIsDialog()) fragment.presenter.deleteGroup();
                    else fragment.presenter.leaveChatGroup();
                    return true;
                }).build();

        registerDialog(popupUtils).show();
    }

    public void deleteGroupDialog() {
        final WeakReference<ChatSettingGroupFragment> weakReference = new WeakReference<>(this);
        String body = getString(R.string.delete_group_message);
        Dialog popupUtils = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(body)
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), dialogInstance -> {
                    final ChatSettingGroupFragment fragment = weakReference.get();
                    if (fragment == null) return true;
                    // Confirming calls the same deleteGroup used when leaving a dialog channel.
                    // The success text comes later from showGroupRemoveSuccess.
                    fragment.presenter.deleteGroup();
                    return true;
                }).build();

        registerDialog(popupUtils).show();
    }

    @Override
    public void showGroupRemoveSuccess(){
        // Each of these view callbacks shows one fixed success text through showSuccessDialog.
        showSuccessDialog(getString(R.string.delete_group_success));
    }

    @Override
    public void showGroupLeftSuccess(){
        showSuccessDialog(getString(R.string.leave_successfully_dialog));
    }

}
