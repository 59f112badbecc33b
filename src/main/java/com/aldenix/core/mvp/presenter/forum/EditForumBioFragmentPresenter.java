/*
 * Handles the description step of creating or editing a forum. setup stores the forum and flow and
 * seeds the input with the length limit and current bio; nextStep trims the text into the forum,
 * then either saves the edit or creates the forum. Creation optionally fills feed data, then
 * creates the channel with a longer timeout when something will be uploaded, and opens the new
 * chat. Edit saves through the channel manager and reopens the chat with CLEAR_CHAT.
 */
package com.aldenix.core.mvp.presenter.forum;

import com.aldenix.core.R;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.view.contract.EditForumFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditForumBioFragmentPresenter extends PresenterBase{
    private CreateEditFlow flow;

    private Forum forum;
    private final String TAG = EditForumBioFragmentPresenter.class.getSimpleName();

    public EditForumBioFragmentPresenter(EditForumFragmentView view) {
        super(view);
    }

    public void setup(Forum forum, CreateEditFlow flow){
        // Without a view, flow and forum stay unset, so later calls see a null flow.
        EditForumFragmentView view = (EditForumFragmentView) getViewAs();
        if(view == null)
            return;
        this.flow = flow;
        this.forum = forum;
        view.setInputLimit(Limits.FORUM_DESCRIPTION_LIMIT);
        view.setUpBioForuForum(forum.getBio());

    }

    public void nextStep(Forum forum, String description){
        EditForumFragmentView view = (EditForumFragmentView) getViewAs();
        if(view == null)
            return;
        // The trimmed bio goes into the argument, while the edit path sends the field; the new bio
        // reaches the update only when both are the same object.
        forum.setBio(description.trim());
        if (flow == CreateEditFlow.EDIT) {
            updateForumDescription();
        } else {
            view.hideKeyboard();
            createForum(forum);
        }
    }

    public void createForum(Forum forum) {
        EditForumFragmentView view = (EditForumFragmentView) getViewAs();
        if(view == null)
            return;
        // A feed counts only when its id is non-empty; without one, a false answer from
        // askForWallpaper aborts creation.
        boolean hasFeed = (forum.getFeedId() != null && !forum.getFeedId().isEmpty());
        if (!hasFeed)
            if(!view.askForWallpaper()) {
                return;
            }

        // Same "feed_" plus feed id form the category step uses for community forums.
        if(hasFeed && (forum.getCategoryId() == null || forum.getCategoryId().isEmpty())){
            forum.setCategoryId("feed_"+forum.getFeedId());
        }

        //Getting host completable to fill forum with necessary info
        Completable call = null;
        if(hasFeed) {
            call = SHChannelManager.getInstance().feedForumFill(forum);
        } else {
            call = Completable.complete();
        }

        //calling create
        call = call
                .andThen(Completable.defer(() -> {
                    return SHOperationManager.getInstance().createChannel(forum);
                }));

        //Assigning compete action
        boolean finalHasFeed = hasFeed;

        long timeout = Configs.OPERATION_TIMEOUT;
        if(forum.willUpload()){
            timeout = Configs.LONG_OPERATION_TIMEOUT;
        }

        Disposable sub = call.timeout(timeout, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    //Here we going to move on if success
                    //And we will need something else if not
                    ActionGoChat.Type openType = ActionGoChat.Type.FROM_MAIN;
                    ActionGoChat.Hint hintType = ActionGoChat.Hint.AFTER_CREATE;
                    // The wallpaper hint is used only for forums without a feed that have a
                    // background.
                    if(!finalHasFeed && forum.hasAnyBackground()){
                        hintType = ActionGoChat.Hint.AFTER_CREATE_WITH_WP;
                    }

                    // Forums made from a feed open with JUST_OPEN after the back stack is popped
                    // to the feed forums list, then past the category and group-edit pages.
                    if(finalHasFeed){
                        openType = ActionGoChat.Type.JUST_OPEN;

                        getView().popBackTo(false, R.id.feedForumsFragment);
                        getView().popBackTo(true, R.id.createForumSelectCategoreyFragment);
                        getView().popBackTo(true, R.id.editGroupPageFragment);
                    }

                    getView().navigate(new ActionGoChat(forum,openType)
                            .hint(hintType));

                }, e -> {
                    // Timeouts show the connection dialog; every other error shows the generic
                    // one.
                    if(e instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                    e.printStackTrace();
                });
        baseCompositeSubscription.add(sub);

    }

    private void updateForumDescription(){
        EditForumFragmentView view = (EditForumFragmentView) getViewAs();
        if(view == null)
            return;
        // Connectivity is checked before hiding the keyboard, so an offline attempt leaves the
        // input open.
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        view.hideKeyboard();
        Disposable updateDesc = SHChannelManager.getInstance().updateChannelSafe(forum)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(
                        () ->{
                            view.hideKeyboard();
                            getView().navigate(new ActionGoChat(forum, ActionGoChat.Type.CLEAR_CHAT)
                                    .hint(ActionGoChat.Hint.AFTER_EDIT));
                        },
                        error -> {
                            if(error instanceof TimeoutException){
                                getView().showInternetConnectionErrorDialog();
                             }
                            else{
                                getView().showGlobalErrorDialog();
                            }
                        }
                );
        baseCompositeSubscription.add(updateDesc);
    }

    /**
     * In the create flow Next is always enabled; in the edit flow only when the text differs from
     * the stored bio.
     */
    public boolean checkNextEnable(String currentBio){
        if(flow == CreateEditFlow.CREATE)
            return true;
        return !Objects.equals(forum.getBio(), currentBio);
    }
}
