package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.FeedGroupSettingFragmentViewPresenter;
import com.aldenix.core.mvp.view.contract.FeedGroupSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

/**
 * Each visibility method sets only some rows; setAdminVisibility, for example, never touches the
 * claim row, so anything it leaves alone keeps its earlier state.
 */
public class FeedSettingGroupFragment extends BaseFragment implements FeedGroupSettingFragmentView {
    private static final String TAG = "FeedSettingGroupFragment";
    private ConstraintLayout llEditWalpaper;
    private ConstraintLayout llEditColor;
    private ConstraintLayout llReport;
    private ConstraintLayout llClaim;
    private ConstraintLayout llDirect;
    private TextView notificationUpdatetitle;
    private TextView subTitle;
    private SimpleDraweeView imageView;
    private TextView claimTitle;
    private FeedGroupSettingFragmentViewPresenter presenter;
    private ConstraintLayout llProfile;
    private ConstraintLayout llInviteFriends;
    private ConstraintLayout llExitFeed;
    private ConstraintLayout llDeleteGroup;
    private ConstraintLayout llNotification;
    private ConstraintLayout llManageCategories;
    private ConstraintLayout llDeepLink;
    /**
     * Unpacked from the fragment arguments; stays null when no arguments were passed, which
     * setInviteLinkVisability handles by hiding the deep-link row.
     */
    private Feed feed;
    /**
     * Pixel size of the default_thumbnail_size dimension, used as both width and height when the
     * avatar is resized, so the decoded image is bounded to a square.
     */
    private int thumbnailSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflation so the value is ready before any setImage call from the presenter.
        thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        View view = inflater.inflate(R.layout.feed_setting_group_fragment, container, false);
        Bundle bundle = getArguments();
        if(bundle != null) {
            feed = (Feed) ChannelUtils.unpack(bundle);
        }
        // Widgets are bound before the presenter exists because the presenter's callbacks write
        // into these fields; the listeners read presenter only when clicked.
        bindWidget(view);
        setPresenterBase(new FeedGroupSettingFragmentViewPresenter(this));
        presenter = (FeedGroupSettingFragmentViewPresenter) getPresenterBase();
        // setup receives the feed (possibly null) before checkFeed runs, so the check works on the
        // feed from the arguments.
        presenter.setup(feed);
        presenter.checkFeed();
        return view;
    }

    /**
     * Only widget fields are cleared; presenter, feed and thumbnailSize survive. Every setter
     * below dereferences these fields, so they may only be called while the view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        notificationUpdatetitle = null;
        llDeleteGroup = null;
        llInviteFriends = null;
        llExitFeed = null;
        llEditWalpaper = null;
        llEditColor = null;
        subTitle = null;
        llProfile = null;
        llNotification = null;
        llReport = null;
        llClaim = null;
        llDirect = null;
        imageView = null;
        llManageCategories = null;
        claimTitle = null;
        llDeepLink = null;
    }

    /**
     * Every row listener follows the same pattern: get the fragment from the weak reference,
     * return if it is gone, then call either a presenter action or a local dialog method.
     */
    private void bindWidget(View view) {
        imageView = view.findViewById(R.id.ivImage);
        llEditWalpaper = view.findViewById(R.id.ll_edit_wallpaper);
        llEditColor = view.findViewById(R.id.ll_edit_color);
        llReport = view.findViewById(R.id.ll_report);
        llClaim = view.findViewById(R.id.ll_claim);
        llDirect = view.findViewById(R.id.ll_direct);
        llProfile = view.findViewById(R.id.ll_Profile);
        llExitFeed = view.findViewById(R.id.ll_exit_feed);
        llInviteFriends = view.findViewById(R.id.ll_invite_friends);
        llNotification = view.findViewById(R.id.ll_notification);
        llDeleteGroup = view.findViewById(R.id.ll_delete_feed);
        llManageCategories = view.findViewById(R.id.ll_manage_categories);
        llDeepLink = view.findViewById(R.id.ll_deepLink);
        notificationUpdatetitle = view.findViewById(R.id.notification_title);
        subTitle = view.findViewById(R.id.tvSubTitle);
        claimTitle = view.findViewById(R.id.claim_title);
        ImageView backImage = view.findViewById(R.id.llBack);
        WeakReference<FeedSettingGroupFragment> reference = new WeakReference<>(this);
        llProfile.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openEditFeedProfileFragment();
        });
        llReport.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.reportAction();
        });
        llClaim.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openFeedClaim();
        });
        llDirect.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            // Passes false here, while showDirectMessageDialog passes true for the same presenter
            // call.
            local.presenter.openDirectMessage(false);
        });
        llInviteFriends.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openAllFeedUsersFragment();
        });
        llNotification.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            // Notification, delete and leave open a confirmation dialog first; the other rows act
            // straight away.
            local.openNotificationUpdateDialog();
        });
        llDeleteGroup.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.deleteMyFeed();
        });
        llExitFeed.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.leaveFeedDialog();
        });
        llEditWalpaper.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openWallpaperEdit();
        });
        llEditColor.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openEditColor();
        });
        llManageCategories.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openManageCategoriesProfileFragment();
        });
        llDeepLink.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.presenter.openDeepLinkFragment();
        });
        backImage.setOnClickListener((clicked) -> {
            FeedSettingGroupFragment local = reference.get();
            if(local == null) return;
            local.popBack();
        });
    }

    @Override
    public void notifyAboutFeed(Feed feed) {
        WeakReference<FeedSettingGroupFragment> reference = new WeakReference<>(this);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.would_you_like_to_customize_feed_profile))
                .button(getString(R.string.yes), dialog -> {
                    FeedSettingGroupFragment local = reference.get();
                    // If the fragment is gone, Yes closes the dialog without marking the user as
                    // notified, unlike No.
                    if(local == null) return true;

                    // Both answers set the local user's notified-about-feed flag, so that flag is
                    // written whichever button is chosen.
                    SHUserManager.getInstance().modifyLocalUserInfo(user -> {
                        user.setNotifiedAboutFeed(true);
                        return true;
                    });

                    // Navigation happens after the flag is set; false is passed as the first
                    // argument to the onboarding entry.
                    local.navigate(ActionEntries.onboardingFeed(false, feed));

                    return true;
                })
                .button(getString(R.string.no), dialog -> {
                    SHUserManager.getInstance().modifyLocalUserInfo(user -> {
                        user.setNotifiedAboutFeed(true);
                        return true;
                    });
                    return true;
                });
        registerDialog(builder.build()).show();
    }

    private void reportAction() {
        WeakReference<FeedSettingGroupFragment> reference = new WeakReference<>(this);
        // Cancel has no callback; only the DANGER-styled Yes button calls presenter.report().
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.report_feed_question))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.yes), dialog -> {
                    FeedSettingGroupFragment local = reference.get();
                    if(local == null) return true;

                    local.presenter.report();
                    return true;
                });
        registerDialog(builder.build()).show();

    }

    @Override
    public void setSubTitle(String message) {
        subTitle.setText(message);
    }

    @Override
    public void setImage(String url) {
        // A null URL hides the avatar; any non-null string makes it visible and loads it through
        // Fresco into the small-image cache, resized to thumbnailSize by thumbnailSize.
        if (url == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            FrescoHelper
                    .loadInto(imageView)
                    .uri(url)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .load();
        }

    }

    @Override
    public void setAdminVisibility() {
        llEditWalpaper.setVisibility(View.VISIBLE);
        llEditColor.setVisibility(View.GONE);
        llReport.setVisibility(View.GONE);
        llManageCategories.setVisibility(View.VISIBLE);
        llInviteFriends.setVisibility(View.VISIBLE);
        llExitFeed.setVisibility(View.GONE);
        llDeleteGroup.setVisibility(View.VISIBLE);
        llProfile.setVisibility(View.VISIBLE);
        llNotification.setVisibility(View.GONE);
        llDirect.setVisibility(View.GONE);
        // Overwrites any subtitle set earlier with the admin label, and the claim row's title
        // becomes the verify-feed text.
        setSubTitle(getString(R.string.admin));
        claimTitle.setText(getText(R.string.verify_your_feed));
        // Hides the avatar no matter what setImage did before; in the other two layouts it is
        // forced visible. Whichever of these calls runs last decides.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void setNotAdminVisibility() {
        // The deep-link row depends only on the feed's invite link, not on the role.
        setInviteLinkVisability();
        // Member layout: report, direct, leave and notification rows are shown; admin-only rows
        // are hidden. The claim row's visibility is left unchanged.
        llEditWalpaper.setVisibility(View.GONE);
        llReport.setVisibility(View.VISIBLE);
        llEditColor.setVisibility(View.GONE);
        llDirect.setVisibility(View.VISIBLE);
        llManageCategories.setVisibility(View.GONE);
        llInviteFriends.setVisibility(View.GONE);
        llExitFeed.setVisibility(View.VISIBLE);
        llDeleteGroup.setVisibility(View.GONE);
        llProfile.setVisibility(View.GONE);
        llNotification.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUnsubscribedVisibility() {
        // Unsubscribed layout hides every action row except report and, depending on the invite
        // link, deep link; the claim row is also hidden here.
        setInviteLinkVisability();
        llEditWalpaper.setVisibility(View.GONE);
        llEditColor.setVisibility(View.GONE);
        llManageCategories.setVisibility(View.GONE);
        llInviteFriends.setVisibility(View.GONE);
        llExitFeed.setVisibility(View.GONE);
        llDeleteGroup.setVisibility(View.GONE);
        llProfile.setVisibility(View.GONE);
        llNotification.setVisibility(View.GONE);
        llReport.setVisibility(View.VISIBLE);
        llDirect.setVisibility(View.GONE);
        llClaim.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    private void setInviteLinkVisability() {
        // Shows the row only when both the feed and its invite link are non-null; in every other
        // case the row is hidden.
        if(feed == null || feed.getInviteLink() == null){
            llDeepLink.setVisibility(View.GONE);
        }else {
            llDeepLink.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTextColorVisibility(boolean status) {
        // These boolean toggles let the presenter adjust single rows after one of the layout
        // methods has run.
        llEditColor.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClaimVisibility(boolean status) {
        llClaim.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDirectVisibility(boolean status) {
        llDirect.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNotificationText(String text) {
        notificationUpdatetitle.setText(text);
    }

    @Override
    public String getTurnOnTextNotification() {
        return getString(R.string.turn_on_notification);
    }

    @Override
    public String getTurnOffTextNotification() {
        return getString(R.string.turn_off_notification);
    }

    @Override
    public void showDirectMessageDialog() {
        // Same presenter call as the direct row, but with true as its argument.
        presenter.openDirectMessage(true);
    }

    public void openNotificationUpdateDialog() {
        WeakReference<FeedSettingGroupFragment> reference = new WeakReference<>(this);
        // Both texts come from the notification status at the moment the dialog opens, so the
        // success message given to the presenter matches the state the user saw.
        // returnNotificationStatus is called once for each text.
        String notificationMessage = presenter.returnNotificationStatus() ? getString(R.string.feed_notification_message_on) : getString(R.string.feed_notification_message_off);
        String successMessage = presenter.returnNotificationStatus() ? getString(R.string.group_notification_success_on) : getString(R.string.group_notification_success_off);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(notificationMessage)
                .button(getString(R.string.ok), dialog -> {
                    FeedSettingGroupFragment local = reference.get();
                    if(local == null) return true;

                    // successMessage was captured when the dialog was built, not when OK is
                    // pressed.
                    local.presenter.updateNotificationStatus(successMessage);
                    return true;
                })
                .button(getString(R.string.cancel));
        registerDialog(builder.build()).show();
    }

    public void leaveFeedDialog() {
        WeakReference<FeedSettingGroupFragment> reference = new WeakReference<>(this);
        // Leaving needs confirmation; Cancel only closes the dialog, and Leave calls
        // presenter.leaveFeed() if the fragment still exists.
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.leave_feed_dialog))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.leave), dialog -> {
                    FeedSettingGroupFragment local = reference.get();
                    if(local == null) return true;
                    local.presenter.leaveFeed();
                    return true;
                });
        registerDialog(builder.build()).show();
    }

    public void deleteMyFeed() {
        WeakReference<FeedSettingGroupFragment> reference = new WeakReference<>(this);
        // Same confirmation pattern as leaving, but the DANGER button calls
        // presenter.deleteGroup().
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.delete_feed_message))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), dialog -> {
                    FeedSettingGroupFragment local = reference.get();
                    if(local == null) return true;
                    local.presenter.deleteGroup();
                    return true;
                });
        registerDialog(builder.build()).show();
    }

    @Override
    public String getTextSorryNoFeed() {
        return getString(R.string.sorry_unavailable_send_direct);
    }
}
