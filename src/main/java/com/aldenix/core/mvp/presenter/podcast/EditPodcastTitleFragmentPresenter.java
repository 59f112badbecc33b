/*
 * Drives the podcast title step, which comes before the description step. setup stores the
 * message, gallery and flow and fills in the view. nextStep trims the entered name and rejects a
 * blank one with an error dialog. A valid name is then either saved through
 * SHMessageManager.updateTitle in the EDIT flow, or written onto the message before the
 * description step opens. checkNextEnable lets the view enable its next button only for a
 * non-blank title and, when editing, only for a changed one.
 */
package com.aldenix.core.mvp.presenter.podcast;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.view.contract.EditPodcastTitleFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastDescription;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditPodcastTitleFragmentPresenter extends PresenterBase {
    private final String TAG = EditPodcastTitleFragmentPresenter.class.getSimpleName();

    private CreateEditFlow flow;
    private Message message;
    private Gallery gallery;

    public EditPodcastTitleFragmentPresenter(EditPodcastTitleFragmentView view) {
        super(view);
    }

    /**
     * Because the name is trimmed first, "  My Show  " is stored as "My Show" and an all-space
     * name counts as empty. A null name is rejected the same way as an empty one.
     */
    public void nextStep(String name) {
        EditPodcastTitleFragmentView view = (EditPodcastTitleFragmentView)getViewAs();
        if (view == null) return;

        name = name != null ? name.trim() : null;

        if(name == null || name.isEmpty()) {
            view.showErrorDialog(view.getPleaseEnterYourNameString());
            return;
        }

        if(flow == CreateEditFlow.EDIT) {
            updatePodCastTitle(name);
        }
        else {
            nextStepDescriptionFragment(name);
            view.hideKeyboard();
        }
    }

    /**
     * Skips silently without a cached user or a message. Before navigating it sets the title and
     * sets Tweet_id to an empty string. The description step always opens in the CREATE flow with
     * the same gallery, whatever flow this screen was in.
     */
    private void nextStepDescriptionFragment(String title) {
        if(SHUserManager.getInstance().getCachedUser() == null) return;
        if(message != null) {
            message.setTitle(title);
            message.setTweet_id("");
            getView().navigate(new ActionToEditPodcastDescription(CreateEditFlow.CREATE, gallery).extraArgs(ActionExtraMediaSend.make(message)));
        }
    }

    /**
     * Uses the same save pattern as the description step. A timeout after
     * Configs.OPERATION_TIMEOUT seconds shows the connection dialog, any other error shows the
     * general dialog, and success hides the keyboard and pops back.
     */
    private void updatePodCastTitle(String title) {
        EditPodcastTitleFragmentView view = (EditPodcastTitleFragmentView)getViewAs();
        if (view == null) return;

        SHMessageManager
                .getInstance()
                .updateTitle(message, title)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        baseCompositeSubscription.add(d);
                    }

                    @Override
                    public void onComplete() {
                        view.hideKeyboard();
                        view.popBack();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof TimeoutException)
                            view.showInternetConnectionErrorDialog();
                        else
                            view.showGlobalErrorDialog();

                        e.printStackTrace();
                    }
                });
    }

    /**
     * When message is null, only flow and message are stored. Only EDIT pre-fills the field with
     * the current title; other flows leave the field as the view has it. Titles are capped at 35
     * characters.
     */
    public void setup(Message message, Gallery gallery, CreateEditFlow flow) {
        EditPodcastTitleFragmentView view = (EditPodcastTitleFragmentView)getViewAs();
        if (view == null) return;

        this.flow = flow;
        this.message = message;

        if (message == null) return;

        this.gallery = gallery;

        view.setupNextButton(flow == CreateEditFlow.EDIT);

        if(flow == CreateEditFlow.EDIT)
            view.setEditText(message.getTitle());

        view.setInputLimit(35);
    }

    /**
     * CREATE and INPLACE need only a non-blank trimmed title. Every other flow also requires the
     * title to differ from the message's stored title, which needs a non-null message from setup.
     */
    public boolean checkNextEnable(String title) {
        String trimmed = title != null ? title.trim() : null;

        if(flow == CreateEditFlow.CREATE || flow == CreateEditFlow.INPLACE)
            return trimmed != null && !trimmed.isEmpty();
        else
            return trimmed != null && !trimmed.isEmpty() && !Objects.equals(message.getTitle(), title);
    }


}
