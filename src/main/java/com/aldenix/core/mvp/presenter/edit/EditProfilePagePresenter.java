/*
 * Drives the page where the current user sets the name and image of their own profile for the
 * forum, group or feed channel type. It reads the cached user from SHUserManager to fill the
 * title, hint, input limit, name and image, and it records originalName so checkNextEnable can
 * tell whether anything changed. On submit, updateInformation validates the name and may ask the
 * photo question. A feed profile in CREATE or INPLACE is not sent to the server here: nextFeedStep
 * stores the name and image on the Feed and opens the feed bio page. Every other case calls
 * updateProfile and, on success, sets the notified flags and navigates according to flow and
 * channel type.
 */
package com.aldenix.core.mvp.presenter.edit;

import android.net.Uri;

import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionBackChat;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedBio;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraOnboarding;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditProfilePagePresenter extends EditProfileBasePresenter {

    private final String TAG = EditProfilePagePresenter.class.getSimpleName();
    private CreateEditFlow flow;
    /**
     * Passed on to the feed bio page, and read after creation to find the onboarding action that
     * comes next.
     */
    private ActionExtraArgs extra;

    public EditProfilePagePresenter(EditProfileBaseFragmentView view, CreateEditFlow flow, ActionExtraArgs extra) {
        super(view);
        this.flow = flow;
        this.extra = extra;
    }

    @Override
    public void setupProfileImage() {
        // With no cached user, the image state is left unchanged.
        User user = SHUserManager.getInstance().getCachedUser();
        if(user == null)
            return;

        String photoProfileLink = null;
        String photoProfileBase64 = null;
        // GROUP uses the user's general profile image. Any other type leaves the link null, which
        // sets hasImage to false.
        switch (channelType) {
            case FEED:
                photoProfileLink = user.getFeedImage();
                photoProfileBase64 = user.getFeedThumb64();
                break;
            case FORUM:
                photoProfileLink = user.getForumImage();
                photoProfileBase64 = user.getForumThumb64();
                break;
            case GROUP:
                photoProfileLink = user.getProfileImage();
                photoProfileBase64 = user.getProfileThumb64();
                break;
        }
        if (photoProfileLink != null && !photoProfileLink.isEmpty()) {
            hasImage = true;
            if(selectedImage == null)
                updateImageUi(photoProfileLink, photoProfileBase64);
        } else
            hasImage = false;
    }

    @Override
    public void setUpTitle() {
        EditProfileBaseFragmentView view = (EditProfileBaseFragmentView) getViewAs();
        if(view == null)
            return;

        // set value
        User user = SHUserManager.getInstance().getCachedUser();
        if(user == null)
            return;
        String name = null;
        switch (channelType) {
            case FORUM:
                view.setTitleProfilePage(view.getTextForumProfileName());
                view.editTextSetHintName(view.getTextUserName());
                // Forum and group clear the subtitle; only a feed profile shows the notice that
                // feed profiles are public.
                view.setSubTitle("");
                view.setInputLimit(Limits.FORUM_PROFILE_NAME_LIMIT);
                name = user.getUserName();
                break;
            case GROUP:
                view.setTitleProfilePage(view.getTextGroupProfileName());
                view.editTextSetHintName(view.getTextFirstName());
                view.setSubTitle("");
                view.setInputLimit(Limits.GROUP_PROFILE_NAME_LIMIT);
                name = user.getFirstName();
                break;
            case FEED:
                view.setTitleProfilePage(view.getTextEnterFeedProfileName());
                view.editTextSetHintName("");
                view.setSubTitle(view.getTextAllFeedProfilesPublic());
                view.setInputLimit(Limits.FEED_PROFILE_NAME_LIMIT);
                name = user.getFeedName();
                break;
        }

        // set button
        if(flow == CreateEditFlow.EDIT)
            view.setButtonText(view.getTextUpdate());
        else {
            // A feed profile has another step after this one, so its button reads Next; forum and
            // group finish here.
            if(channelType == ChannelType.FEED)
                view.setButtonText(view.getTextNext());
            else
                view.setButtonText(view.getTextFinish());
        }

        // When the cached user has no name for this type, originalName and the field keep their
        // current values.
        if(name != null) {
            originalName = name;
            view.editTextSetName(originalName);
        }
    }

    @Override
    public boolean checkNextEnable(String editString) {
        //flow CREATE or INPLACE
        if(flow == CreateEditFlow.CREATE || flow == CreateEditFlow.INPLACE) {
            if (!editString.isEmpty()) {
                return true;
            } else
                return false;
        } else {
            // For EDIT: originalName "Ann" and typed "Ann" with no image change gives false;
            // typing "Anna" or removing the image gives true.
            if (editString.isEmpty() || (Objects.equals(originalName, editString) && selectedImage == null && !imageRemoved))
                return false;
            else
                return true;
        }
    }

    //*****************************************************************************************************************
    //************************************************** ACTION *******************************************************
    //*****************************************************************************************************************

    private void nextFeedStep(Feed feed, String name, Uri selectedImage, boolean selectedImageTemp) {
        feed.setName(name);

        // In INPLACE a removal is also recorded, so putUpload can receive a null image when only
        // imageRemoved is set.
        if(flow == CreateEditFlow.INPLACE) {
            if(selectedImage != null || imageRemoved)
                feed.putUpload("UPLOAD_GROUP_IMAGE", selectedImage, selectedImageTemp);
            getView().navigate(new ActionToEditFeedBio(feed, CreateEditFlow.INPLACE).extraArgs(extra));
        }
        else {
            // When creating, only a picked image is queued.
            if (selectedImage != null)
                feed.putUpload("UPLOAD_GROUP_IMAGE", selectedImage, selectedImageTemp);
            getView().navigate(new ActionToEditFeedBio(feed, CreateEditFlow.CREATE).extraArgs(extra));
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
        if(name == null || name.trim().isEmpty()) {
            view.showErrorDialog(view.getTextPleaseEnterName());
            return;
        }

        if(flow == CreateEditFlow.CREATE) {
            // Creating asks the photo question unless the user already declined it or removed the
            // image.
            if (selectedImage == null && !skipNoImage && !imageRemoved) {
                view.showPhotoQuestion();
                return;
            }
        } else {
            if (flow == CreateEditFlow.INPLACE) {
                // In place, the question is also skipped when the user already has an image, using
                // the hasImage value set by setupProfileImage.
                if (selectedImage == null && !hasImage && !skipNoImage && !imageRemoved) {
                    view.showPhotoQuestion();
                    return;
                }
            }
        }

        //feed in flow CREATE or INPLACE
        if(streamBase != null && channelType == ChannelType.FEED && flow != CreateEditFlow.EDIT) {
            nextFeedStep((Feed) streamBase, name.trim(), selectedImage, selectedImageTemp);
        } else {
            if (!SHConnectivityManager.isNetworkAvailable()) {
                view.showInternetConnectionErrorDialog();
                return;
            }

            view.hideKeyboard();
            Disposable disposable = SHOperationManager.getInstance()
                    .updateProfile(channelType, name.trim(), selectedImage, imageRemoved) // UPDATE PROFILE
                    .timeout(selectedImage != null ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.getOperationHelper().getComposeSingle())
                    .subscribe(user -> {
                        // A successful forum or feed profile update also marks the user as
                        // notified about that type in the local user info.
                        if(channelType == ChannelType.FORUM)
                            SHUserManager.getInstance().modifyLocalUserInfo(info -> {
                                info.setNotifiedAboutForum(true);
                                return true;
                            });
                        if(channelType == ChannelType.FEED)
                            SHUserManager.getInstance().modifyLocalUserInfo(info -> {
                                info.setNotifiedAboutFeed(true);
                                return true;
                            });

                        if(flow == CreateEditFlow.CREATE) {
                            // After creation, the onboarding action from extra is used if there is
                            // one; otherwise the user goes back to the chat.
                            NavigationAction action = ActionExtraOnboarding.getAction(extra);
                            if(action == null)
                                action = new ActionBackChat();
                            // A temporary local copy of the image is deleted once the update has
                            // succeeded.
                            if(selectedImageTemp) {
                                MediaUtils.getInstance().deleteMedia(this.selectedImage);
                                this.selectedImage = null;
                            }

                            getView().navigate(action);
                        } else {
                            if(channelType == ChannelType.FEED) {
                                // After a feed profile edit, the user goes to the feed's chat if
                                // the returned user has a feed id, and otherwise to main.
                                String feedId = user.getFeedId();
                                if(feedId == null || feedId.isEmpty())
                                    getView().navigate(new ActionGoMain());
                                else {
                                    // Loads the feed channel and opens its chat. Any error while
                                    // loading it falls back to main, so the user is always moved
                                    // on.
                                    Disposable disposable1 = SHChannelManager.getInstance()
                                            .getChannel(feedId, ChannelType.FEED)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .toSingle()
                                            .doOnSuccess(channel -> {
                                                getView().navigate(
                                                        new ActionGoChat(channel, ActionGoChat.Type.CLEAR_CHAT)
                                                                .hint(ActionGoChat.Hint.AFTER_EDIT));
                                            })
                                            .subscribe(channel -> { }, e -> getView().navigate(new ActionGoMain()));

                                    // The nested request goes into the same composite as the outer
                                    // one.
                                    baseCompositeSubscription.add(disposable1);
                                }
                            } else {
                                getView().navigate(new ActionGoMain());
                            }
                        }
                    }, e -> {
                        //ERROR!
                        if (e instanceof TimeoutException) {
                            // A timeout is shown as a connection problem; any other failure gets
                            // the generic error dialog.
                            getView().showInternetConnectionErrorDialog();
                        } else {
                            getView().showGlobalErrorDialog();
                        }
                    });

            baseCompositeSubscription.add(disposable);
        }
    }
}
