/*
 * Builds the settings screen for one forum. It inflates the layout, unpacks the Forum from the
 * fragment arguments and hands it to its presenter, which then drives the screen through the
 * view-contract callbacks that show or hide rows and set their titles. Row clicks either go
 * straight to a presenter method or open a confirmation popup whose yes button sends the toggled
 * value back to the presenter. Every listener reaches the fragment only through a WeakReference
 * and ignores the click once that reference has been cleared. Widget fields are bound in
 * onCreateView and most are nulled again in onDestroyView, so the view callbacks expect to run
 * between those two calls.
 */
package com.aldenix.core.fragment.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.presenter.ForumGroupSettingFragmentViewPresenter;
import com.aldenix.core.mvp.view.contract.ForumGroupSettingFragmentView;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class ForumSettingGroupFragment extends BaseFragment implements ForumGroupSettingFragmentView
{
    private final static String TAG = "ForumSettingGroupFragment";

    /**
     * Forum unpacked from the arguments. It stays null when no arguments were supplied and is
     * passed to the presenter as it is.
     */
    private Forum forum;

    /**
     * Typed copy of the presenter registered with the base class, cached so listeners and dialogs
     * can call its methods without casting each time.
     */
    private ForumGroupSettingFragmentViewPresenter presenter;

    /**
     * Clickable setting rows whose visibility is switched by the view-contract callbacks below.
     */
    private ConstraintLayout llEditGroup,llEditWallpaper,llNotification,llExitGroup,llDeleteGroup;
    private ConstraintLayout llPrivateForum, llLinkPodcast, llInviteFriends, llOnlyAdminPost, llDisableForward;
    private ConstraintLayout llDirect, llPayment, llDirectFeed, llEditColor, llDeepLink;
    /**
     * Row titles whose text is switched to match the current on/off state of each setting.
     */
    private TextView notificationUpdateTitle, privateTitle, adminPostOnlyTitle, adminText, disableForwardTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.forum_setting_group_fragment, container, false);

        Bundle args = getArguments();

        // Without arguments forum keeps its null value, and setup receives null.
        if (args != null)
            forum = (Forum) ChannelUtils.unpack(args);

        // The presenter is registered first, and setup runs only after bindWidget. That order
        // means any view callback made during setup finds the widget fields already assigned.
        setPresenterBase(new ForumGroupSettingFragmentViewPresenter(this));

        bindWidget(view);

        presenter = (ForumGroupSettingFragmentViewPresenter) getPresenterBase();
        presenter.setup(forum);

        return  view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Drops the widget references so the destroyed view hierarchy is not kept alive by the
        // fragment. A view callback arriving after this point would find these fields null.
        notificationUpdateTitle = null;
        llEditGroup = null;
        llEditWallpaper = null;
        llNotification = null;
        llExitGroup = null;
        llDeleteGroup = null;
        adminText = null;
        llPrivateForum = null;
        privateTitle = null;
        disableForwardTitle = null;
        llInviteFriends = null;
        llDeepLink = null;
        llOnlyAdminPost = null;
        llLinkPodcast = null;
        llDisableForward = null;
        adminPostOnlyTitle = null;
        llDirect = null;
        llDirectFeed = null;
        llPayment = null;
    }

    /**
     * Looks up each row by id and wires its click. Navigation rows call the presenter directly,
     * while toggle and destructive rows first open a confirmation popup through the fragment's own
     * dialog methods.
     */
    private void bindWidget(View view)
    {
        // Listeners capture only this weak reference, not the fragment itself, and do nothing once
        // it has been cleared.
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);

        llEditGroup = view.findViewById(R.id.ll_edit_group);
        llEditWallpaper = view.findViewById(R.id.ll_edit_wallpaper);
        llEditColor = view.findViewById(R.id.ll_edit_color);
        llDeleteGroup = view.findViewById(R.id.ll_delete_group);
        llInviteFriends = view.findViewById(R.id.ll_invite_friends);
        llDeepLink = view.findViewById(R.id.ll_deepLink);
        llNotification = view.findViewById(R.id.ll_notification);
        llExitGroup = view.findViewById(R.id.ll_exit_group);
        notificationUpdateTitle = view.findViewById(R.id.notification_update_title);
        adminText = view.findViewById(R.id.admin);
        llPrivateForum = view.findViewById(R.id.ll_privateForum);
        privateTitle = view.findViewById(R.id.privateForum_update_title);
        disableForwardTitle = view.findViewById(R.id.disable_forward);
        llOnlyAdminPost = view.findViewById(R.id.ll_only_admin_post);
        llLinkPodcast = view.findViewById(R.id.ll_link_podcast);
        llPayment = view.findViewById(R.id.ll_payment);
        llDisableForward = view.findViewById(R.id.ll_disable_forward);
        adminPostOnlyTitle = view.findViewById(R.id.only_admin_post);
        llDirect = view.findViewById(R.id.ll_direct);
        llDirectFeed = view.findViewById(R.id.ll_direct_feed);
        final ImageView back = view.findViewById(R.id.llBack);

        llEditGroup.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openEditForumFragment();
        });

        llEditWallpaper.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openWallpaperEdit();
        });

        llEditColor.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openEditColor();
        });

        llInviteFriends.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openAllForumUsersFragment();
        });

        llDeepLink.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openDeepLinkFragment();
        });

        llNotification.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.openNotificationUpdateDialog();
        });

        llOnlyAdminPost.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.openOnlyAdminProtectDialog();
        });

        llDisableForward.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.openDisableForwardDialog();
        });

        llLinkPodcast.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openLinkPodcastFragment();
        });

        llPayment.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openPaymentFlow();
        });

        llPrivateForum.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.openPrivateForumDialog();
        });

        llExitGroup.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.leaveNotificationDialog();
        });

        llDeleteGroup.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.deleteForumDialog();
        });

        // Both direct-message rows share one presenter method. The second argument is false for
        // the plain row and true for the feed row.
        llDirect.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openDirectMessage(false,false);
        });

        llDirectFeed.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openDirectMessage(false, true);
        });

        back.setOnClickListener(v -> {
            ForumSettingGroupFragment frag = weakThis.get();
            if (frag == null) return;
            frag.popBack();
        });
    }

    /**
     * Shows the admin-only rows when isAdmin is true, then reworks the private and podcast rows.
     * With podcasts allowed, both of those rows follow isPrivateAllowed instead of isAdmin, which
     * overrides the private row set just above. Otherwise the private row follows isAdmin and the
     * podcast row is hidden. Example: isAdmin false, isPrivateAllowed true and isPodcastAllowed
     * true leave the other admin rows GONE but show the private and podcast rows.
     */
    @Override
    public void setAdminVisibility(boolean isAdmin, boolean isPrivateAllowed, boolean isPodcastAllowed)
    {
        int visibility = isAdmin ? View.VISIBLE : View.GONE;
        llEditWallpaper.setVisibility(visibility);
        llEditGroup.setVisibility(visibility);
        adminText.setVisibility(visibility);
        llDeleteGroup.setVisibility(visibility);
        llPrivateForum.setVisibility(visibility);
        llInviteFriends.setVisibility(visibility);
        llOnlyAdminPost.setVisibility(visibility);
        llDisableForward.setVisibility(visibility);

        if (isPodcastAllowed)
        {
            llLinkPodcast.setVisibility(isPrivateAllowed ? View.VISIBLE : View.GONE);
            llPrivateForum.setVisibility(isPrivateAllowed ? View.VISIBLE : View.GONE);
        }
        else
        {
            llPrivateForum.setVisibility(visibility);
            llLinkPodcast.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDeepLinkVisibility (boolean isAdmin)
    {
        llDeepLink.setVisibility(isAdmin ? View.VISIBLE: View.GONE);
    }

    @Override
    public void setTextColorVisibility(boolean isAdmin)
    {
        llEditColor.setVisibility(isAdmin ? View.VISIBLE: View.GONE);
    }

    @Override
    public void setPrivateStatus(boolean status) {
        String message;
        // True selects the make-public title and false the make-private title, so the row names
        // the opposite of the status it is given.
        if (status)
            message = getString(R.string.make_forum_public);
        else
            message = getString(R.string.make_forum_private);
        privateTitle.setText(message);
    }

    @Override
    public void setOnlyAdminProtectStatus(int status) {
        String message;
        // Zero or any negative value shows the set title. Any value of 1 or more shows the clear
        // title.
        if (status < 1) {
            message = getString(R.string.only_admin_set_title);
        }
        else
            message = getString(R.string.only_admin_clear_title);
        adminPostOnlyTitle.setText(message);
    }

    @Override
    public void setDisableEnableForwardSaveStatus(int status) {
        String message;
        // Any non-zero status, including the 65535 written by openDisableForwardDialog, shows the
        // enable text. Only 0 shows the disable text.
        if (status != 0) {
            message = getString(R.string.enable_forward_and_save);
        }
        else
            message = getString(R.string.disable_forward_and_save);
        disableForwardTitle.setText(message);
    }

    @Override
    public void setFeedForumMode()
    {
        // Hides the wallpaper and color rows. Whichever visibility call runs last wins, so this
        // overrides setAdminVisibility and setTextColorVisibility only when called after them.
        llEditWallpaper.setVisibility(View.GONE);
        llEditColor.setVisibility(View.GONE);
    }

    @Override
    public void setJoinVisibility(boolean isJoined)
    {
        if (isJoined)
        {
            llNotification.setVisibility(View.VISIBLE);
            llExitGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            llNotification.setVisibility(View.GONE);
            llExitGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDirectVisibility(boolean direct, boolean feed) {
        llDirect.setVisibility(direct ? View.VISIBLE : View.GONE);
        llDirectFeed.setVisibility(feed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDirectMessageDialog(Boolean isFeed) {
        // Follows the same presenter path as the direct-message row clicks, but passes true as the
        // first argument.
        presenter.openDirectMessage(true, isFeed);
    }

    public void openPrivateForumDialog() {
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);
        // The status is read once, when the popup is built. Confirming sends its negation, and the
        // same type word appears in both the prompt and the success message. Example: status true
        // picks the public name, and the yes button sends false.
        boolean status = presenter.getPrivateStatus();
        String type = getString(status ? R.string.public_name : R.string.private_name);

        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.forum_privacy_message, type))
                .button(getString(R.string.cancel))
                .button(getString(R.string.yes), v -> {
                    ForumSettingGroupFragment frag = weakThis.get();
                    if (frag == null) return true;
                    frag.presenter.updateForumPrivacy(!status,
                            getString(R.string.forum_privacy_success, type));
                    return true;
                })
                .build();

        registerDialog(dialog).show();
    }

    public void openOnlyAdminProtectDialog()
    {
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);
        int status = presenter.getOnlyAdminProtectStatus();

        String translates = status < 1 ? getString(R.string.only_admin_message_on)
                : getString(R.string.only_admin_message_off);


        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(translates)
                .button(getString(R.string.cancel))
                .button(getString(R.string.yes), v -> {
                    ForumSettingGroupFragment frag = weakThis.get();
                    if (frag == null) return true;

                    // Toggles between 0 and 1 based on the status read when the popup opened.
                    // Status 0 sends 1 with the set-success text, while status 1 or 2 sends 0 with
                    // the clear-success text.
                    int setValue = status < 1 ? 1 : 0;
                    String message = setValue < 1 ? getString(R.string.only_admin_clear_success)
                            : getString(R.string.only_admin_set_success);
                    frag.presenter.updateOnlyAdminProtectStatus(setValue, message);
                    return true;
                })
                .build();

        registerDialog(dialog).show();
    }

    public void openDisableForwardDialog()
    {
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);
        // Read once when the popup is built, like the other toggles.
        int status = presenter.getSaveForwardProtect();

        String translates = (status) != 0 ? getString(R.string.enable_forward_body)
                : getString(R.string.disable_forward_body);


        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(translates)
                .button(getString(R.string.cancel))
                .button(getString(R.string.yes), v -> {
                    ForumSettingGroupFragment frag = weakThis.get();
                    if (frag == null) return true;

                    // The cast applies to Math.pow's double result before the subtraction, so
                    // (int) 65536.0 - 1 gives 65535. A non-zero status sends 0, and a status of 0
                    // sends 65535.
                    int setValue = status != 0 ? 0 : (int)Math.pow(2, 16) - 1;
                    String message = setValue == 0 ? getString(R.string.save_forward_protect_clear_success)
                            : getString(R.string.save_forward_protect_set_success);
                    frag.presenter.updateDisableForwardSave(setValue, message);
                    return true;
                })
                .build();

        registerDialog(dialog).show();
    }

    public void openNotificationUpdateDialog()
    {
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);
        String message;
        // Both the prompt and the success text are picked from the notification status before the
        // popup opens. updateNotificationStatus receives only the success text, not a new value.
        message = presenter.getNotificationStatus() ?
                getString(R.string.forum_notification_message_on) : getString(R.string.forum_notification_message_off);

        String finalMessage = presenter.getNotificationStatus() ? getString(R.string.group_notification_success_on) :
                getString(R.string.group_notification_success_off);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(message)
                .button(getString(R.string.ok), v -> {
                    ForumSettingGroupFragment frag = weakThis.get();
                    if (frag == null) return true;
                    frag.presenter.updateNotificationStatus(finalMessage);
                    return true;
                })
                .button(getString(R.string.cancel))
                .build();

        registerDialog(dialog).show();
    }

    /**
     * Asks for confirmation before leaving. The danger-styled button is the only route from this
     * screen to presenter.leaveForum.
     */
    public void leaveNotificationDialog()
    {
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.leave_forum_dialog))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.leave), v -> {
                    ForumSettingGroupFragment frag = weakThis.get();
                    if (frag == null) return true;
                    frag.presenter.leaveForum();
                    return true;
                })
                .build();

        registerDialog(dialog).show();
    }

    /**
     * Same confirmation pattern as leaving, ending in presenter.deleteForum.
     */
    public void deleteForumDialog()
    {
        final WeakReference<ForumSettingGroupFragment> weakThis = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.delete_forum_message))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), v -> {
                    ForumSettingGroupFragment frag = weakThis.get();
                    if (frag == null) return true;
                    frag.presenter.deleteForum();
                    return true;
                })
                .build();

        registerDialog(dialog).show();
    }

    @Override
    public void setNotificationText(String text){
        // Writes caller-supplied text into the notification row title.
        notificationUpdateTitle.setText(text);
    }

    @Override
    public String getTurnOnTextNotification(){
        // Exposes localized strings through the view contract. getString needs the fragment
        // attached to a context when called.
        return getString(R.string.turn_on_notification);
    }

    @Override
    public String getTurnOffTextNotification(){return  getString(R.string.turn_off_notification);}

    @Override
    public String getTextSorryCantDirect() {
        return getString(R.string.sorry_unavailable_send_direct);
    }
}
