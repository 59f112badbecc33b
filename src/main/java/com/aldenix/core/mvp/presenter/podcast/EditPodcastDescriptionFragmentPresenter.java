/*
 * Drives the podcast description step. setup stores the message, gallery and flow and fills in the
 * view. nextStep then does one of two things. In the EDIT flow it saves the caption on the
 * existing message and closes the screen. In any other flow it puts the caption on the held
 * message and opens the gallery send screen with that message attached. setup must run before
 * nextStep or checkNextEnable, because both read the flow and message it stores. getSearchProvider
 * picks a tag source from the first character of the typed query.
 */
package com.aldenix.core.mvp.presenter.podcast;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.helper.tagging.TaggingSelector;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.view.contract.EditPodcastDescriptionFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditPodcastDescriptionFragmentPresenter extends PresenterBase {

    private final String TAG = EditPodcastDescriptionFragmentPresenter.class.getSimpleName();

    /**
     * Set by setup and read by nextStep and checkNextEnable to choose between saving in place and
     * moving forward.
     */
    private CreateEditFlow flow;
    private Message message;
    private Gallery gallery;

    public EditPodcastDescriptionFragmentPresenter(EditPodcastDescriptionFragmentView view) {
        super(view);
    }

    /**
     * Tags are set on the message before the branch, so both the saved edit and the gallery
     * hand-off carry them.
     */
    public void nextStep(String description, Map<String, String> userTags) {
        EditPodcastDescriptionFragmentView view = (EditPodcastDescriptionFragmentView)getViewAs();
        if (view == null) return;

        message.setUserTags(userTags);

        if(flow == CreateEditFlow.EDIT) {
            updatePodCastDescription(description);
        }
        else {
            nextStepGalleryFragment(description);
            // The keyboard is hidden even when nextStepGalleryFragment returned early without
            // navigating.
            view.hideKeyboard();
        }
    }

    /**
     * Does nothing when there is no cached user or no message from setup. Otherwise the caption is
     * written onto the same message object that ActionExtraMediaSend hands to the gallery.
     */
    private void nextStepGalleryFragment(String description) {
        if(SHUserManager.getInstance().getCachedUser() == null) return;
        if(message != null) {
            message.setCaption(description);
            getView().navigate(new ActionToGallery(gallery, ActionToGallery.Type.SEND).extraArgs(ActionExtraMediaSend.make(message)));
        }
    }

    /**
     * The timeout turns a stalled save into a TimeoutException after Configs.OPERATION_TIMEOUT
     * seconds, and onError reports that as a connection problem. Callbacks are observed on the
     * main thread so they can touch the view directly.
     */
    private void updatePodCastDescription(String description) {
        EditPodcastDescriptionFragmentView view = (EditPodcastDescriptionFragmentView)getViewAs();
        if (view == null) return;

        SHMessageManager
                .getInstance()
                .updateCaption(message, description)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adds the subscription to the presenter's shared
                        // baseCompositeSubscription instead of leaving it untracked.
                        baseCompositeSubscription.add(d);
                    }

                    @Override
                    public void onComplete() {
                        view.hideKeyboard();
                        view.popBack();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a timeout gets the connection dialog. Every other failure, server
                        // errors included, gets the general error dialog.
                        if(e instanceof TimeoutException)
                            view.showInternetConnectionErrorDialog();
                        else
                            view.showGlobalErrorDialog();

                        e.printStackTrace();
                    }
                });
    }

    /**
     * Stores flow and message first, then stops if message is null, leaving gallery, the next
     * button, the text and the limit untouched. EDIT pre-fills the current caption, every other
     * flow starts from an empty field, and descriptions are capped at 2000 characters.
     */
    public void setup(Message message, Gallery gallery, CreateEditFlow flow) {
        EditPodcastDescriptionFragmentView view = (EditPodcastDescriptionFragmentView)getViewAs();
        if (view == null) return;

        this.flow = flow;
        this.message = message;

        if (message == null) return;

        this.gallery = gallery;

        view.setupNextButton(flow == CreateEditFlow.EDIT);

        if(flow == CreateEditFlow.EDIT)
            view.setEditText(message.getCaption());
        else
            view.setEditText("");

        view.setInputLimit(2000);
    }

    /**
     * CREATE and INPLACE always allow next, so an empty description is accepted. Any other flow
     * allows next only when the text differs from the stored caption: caption "hi" with text "hi"
     * gives false. In those flows this needs setup to have stored a non-null message.
     */
    public boolean checkNextEnable(String description) {
        if(flow == CreateEditFlow.CREATE || flow == CreateEditFlow.INPLACE)
            return true;
        else
            return !Objects.equals(message.getCaption(), description);
    }


    /**
     * A query starting with "@" gets a Top-mode feed provider and one starting with "#" gets a
     * hashtag provider, each built with 10 as its last argument. Any other query, an empty one
     * included, gets null.
     */
    public SHSearchManager.Provider getSearchProvider(TaggingSelector.Request request) {
        if(request.getQuery().startsWith("@")) {
            return new SHSearchManager.FeedProvider("Feed Tags", SHSearchManager.FeedProvider.Mode.Top, 10);
        } else if(request.getQuery().startsWith("#")) {
            return new SHSearchManager.HashTagProvider("Hash Tags", 10);
        } else {
            return null;
        }
    }

}
