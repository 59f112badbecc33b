/*
 * Drives the page that names a group, forum or feed channel and sets its image, both when creating
 * it and when editing it. setupProfileImage and setUpTitle fill the view from streamBase according
 * to channelType and flow, and checkNextEnable decides whether the action button is usable. On
 * submit, updateInformation validates the name and may ask the photo or wallpaper question first.
 * In EDIT it calls update, which uploads and saves the channel and then opens its chat. In CREATE
 * it stores the name and image on streamBase and calls nextStep, which either creates a group with
 * the chosen users or moves a forum on to its bio page. The allowAction flag stops a second
 * request from starting while one is running, and every subscription goes into
 * baseCompositeSubscription.
 */
package com.aldenix.core.mvp.presenter.edit;

import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.UploadSupportBase;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToEditForumBio;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditGroupPagePresenter extends EditProfileBasePresenter {

    private final String TAG = EditGroupPagePresenter.class.getSimpleName();
    /**
     * Set to false when an operation starts and back to true in doFinally, so a cancelled request
     * (for example on rotation) does not leave the page locked.
     */
    private boolean allowAction = true;
    private CreateEditFlow flow;
    /**
     * The members passed to createChannelWithUsers, which is called only when a GROUP is created
     * in nextStep.
     */
    private List<User> users;

    public EditGroupPagePresenter(EditProfileBaseFragmentView view, List<User> users, CreateEditFlow flow) {
        super(view);
        this.flow = flow;
        this.users = users;
    }

    @Override
    public void setupProfileImage() {
        // While creating, there is no stored image to show except for a feed forum; in every other
        // flow the channel's current group image is loaded.
        if(flow != CreateEditFlow.CREATE || isFeedForum) {
            String photo = streamBase.getLinkOptimized().groupImage;
            if (photo != null && !photo.isEmpty()) {
                hasImage = true;
                // Keeps an image the user has just picked from being replaced by the stored one.
                if(selectedImage == null)
                    updateImageUi(photo, streamBase.getThumb64());
            } else
                hasImage = false;
        }
    }

    @Override
    public boolean checkNextEnable(String editString) {
        // Creating only needs a non-empty name.
        if(flow == CreateEditFlow.CREATE) {
            if (!editString.isEmpty()) {
                return true;
            } else
                return false;
        } else {
            // Editing also needs a change: name "Team" left as "Team" with no new or removed image
            // gives false, while picking an image with the same name gives true.
            if (!editString.isEmpty() && (!Objects.equals(streamBase.getName(), editString) || selectedImage != null || imageRemoved)) {
                return true;
            } else
                return false;
        }
    }

    @Override
    public void setUpTitle() {
        EditProfileBaseFragmentView view = (EditProfileBaseFragmentView) getViewAs();
        if(view == null)
            return;
        if(channelType == ChannelType.FORUM) {
            // set title for forum
            view.setTitleProfilePage(view.getTextForumName());
            view.editTextSetHintName(view.getTextForumName());
        }
        else {
            // set title for group
            view.setTitleProfilePage(view.getTextGroupName());
            view.editTextSetHintName(view.getTextGroupName());
        }

        // set input limit
        switch (channelType) {
            case FEED:
                view.setInputLimit(Limits.FEED_NAME_LIMIT);
                break;
            case GROUP:
                view.setInputLimit(Limits.GROUP_NAME_LIMIT);
                break;
            case FORUM:
                view.setInputLimit(Limits.FORUM_NAME_LIMIT);
                break;
        }

        // set value
        if(streamBase.getName() != null)
            view.editTextSetName(streamBase.getName());

        // set button
        if(flow == CreateEditFlow.EDIT) {
            view.setButtonText(view.getTextUpdate());
        }
        else {
            // When creating, a group finishes on this page, so its button reads Finish; forum and
            // feed go on to another step, so theirs reads Next.
            if (channelType != ChannelType.GROUP)
                view.setButtonText(view.getTextNext());
            else
                view.setButtonText(view.getTextFinish());
        }
    }

    //*****************************************************************************************************************
    //************************************************** ACTION *******************************************************
    //*****************************************************************************************************************

    private void update(String name) {
        EditProfileBaseFragmentView view = (EditProfileBaseFragmentView) getViewAs();
        if (view == null)
            return;
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        // Checked after the connectivity test, so an offline user still sees the error dialog
        // while a request is running.
        if (!allowAction) return;
        allowAction = false;
        view.hideKeyboard();

        // The trimmed name is stored, so "  Team " is saved as "Team".
        streamBase.setName(name.trim());

        // A new image becomes a create upload and a removal becomes a remove upload; with neither,
        // upload stays null and only the name is sent.
        UploadSupportBase.Upload upload = null;
        //if user selected an image, prepare the upload
        if (selectedImage != null) {
            upload = UploadSupportBase.Upload.create("UPLOAD_GROUP_IMAGE", selectedImage, selectedImageTemp);
        } else if (imageRemoved) {
            upload = UploadSupportBase.Upload.remove("UPLOAD_GROUP_IMAGE");
        }

        // Copies the flag when the request starts, so the success callback acts on the value for
        // this request even if the field changes before it runs.
        boolean temp = selectedImageTemp;
        Disposable disposable = SHChannelManager.getInstance()
                .updateChannelSafe(streamBase, upload) // UPLOAD AND UPDATE CHANNEL
                .timeout(selectedImage != null ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .doFinally(() -> allowAction = true) //this code is here to restore this flag in case it cancels (ex rotation)

                .subscribe(() -> {
                    //ALL OK
                    if(temp) {
                        // A temporary local copy of the image is deleted once the upload has
                        // succeeded.
                        MediaUtils.getInstance().deleteMedia(selectedImage);
                        selectedImage = null;
                    }
                    view.navigate(new ActionGoChat(streamBase, ActionGoChat.Type.CLEAR_CHAT).hint(ActionGoChat.Hint.AFTER_EDIT));
                }, e -> {
                    //ERROR ON UPLOAD !
                    if (e instanceof TimeoutException) {
                        // A timeout is shown as a connection problem; any other failure gets the
                        // generic error dialog.
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });

        baseCompositeSubscription.add(disposable);
    }

    private void nextStep() {
        EditProfileBaseFragmentView view = (EditProfileBaseFragmentView) getViewAs();
        if (view == null)
            return;
        // Only a group is created on the server from this page; a forum goes to its bio page, and
        // any other type does nothing here.
        if(channelType == ChannelType.GROUP) {
            if (!SHConnectivityManager.isNetworkAvailable()) {
                view.showInternetConnectionErrorDialog();
                return;
            }
            if (!allowAction) return;
            allowAction = false;
            view.hideKeyboard();
            Disposable disposable = SHOperationManager.getInstance()
                    .createChannelWithUsers(streamBase, users, true) // CREATE CHANNEL
                    .timeout(streamBase.willUpload() ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.getOperationHelper().getComposeCompletable())
                    .doFinally(() -> allowAction = true) //this code is here to restore this flag in case it cancels (ex rotation)
                    .subscribe(() -> {
                        // The hint passed to the chat depends on whether the new group has any
                        // background.
                        view.navigate(new ActionGoChat(streamBase, ActionGoChat.Type.FROM_MAIN)
                                .hint(streamBase.hasAnyBackground() ? ActionGoChat.Hint.AFTER_CREATE_WITH_WP : ActionGoChat.Hint.AFTER_CREATE));
                    }, e -> {
                        //ERROR !
                        if (e instanceof TimeoutException) {
                            getView().showInternetConnectionErrorDialog();
                        } else {
                            getView().showGlobalErrorDialog();
                        }
                    });

            baseCompositeSubscription.add(disposable);
        } else if (channelType == ChannelType.FORUM){
            // navigate to forum profile bio
            getView().navigate(new ActionToEditForumBio((Forum) streamBase, flow));
        }
    }

    @Override
    public void handleClick(String checkString) {
        super.handleClick(checkString);
    }

    @Override
    public void updateInformation(String name) {
        EditProfileBaseFragmentView view = (EditProfileBaseFragmentView) getViewAs();
        if (view == null)
            return;
        // Null, empty and whitespace-only names are rejected.
        if(name == null || name.trim().isEmpty()) {
            view.showErrorDialog(view.getTextPleaseEnterTheName());
            return;
        }

        // The photo question comes first and is skipped once the user declines it, removes the
        // image, or the channel is a feed forum.
        if (flow == CreateEditFlow.CREATE && selectedImage == null && !skipNoImage && !imageRemoved && !isFeedForum) {
            view.showPhotoQuestion();
            return;
        }
        // Groups being created are also asked about a wallpaper unless streamBase already has an
        // upload under this key or skipNoWallpaper is set.
        if(flow == CreateEditFlow.CREATE && channelType == ChannelType.GROUP && !streamBase.hasUpload("UPLOAD_GROUP_IMAGE") && !skipNoWallpaper) {
            view.showWallpaperQuestion();
            return;
        }

        //flow EDIT
        if(flow == CreateEditFlow.EDIT) {
            update(name);
        }
        //flow CREATE
        else {
            streamBase.setName(name.trim());
            if (selectedImage != null) {
                // Queues the picked image on streamBase so the create request in nextStep carries
                // it and gets the longer timeout.
                streamBase.putUpload("UPLOAD_GROUP_IMAGE", selectedImage, selectedImageTemp);
            }
            nextStep();
        }
    }
}
