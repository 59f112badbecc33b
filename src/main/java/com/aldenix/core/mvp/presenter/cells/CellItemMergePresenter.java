/*
 * Keeps a merge cell's selected position in step with its message, and scrolls it forward when a
 * child cell asks for the next item. On attach, restorePos takes the position from two static maps
 * that every instance shares: one holds last positions and one holds ids chosen through
 * selectWhenMeet. In the feed appearance only, attach then subscribes to the event bus on the main
 * thread. A share or actions event for this cell or one of its children marks the user as engaged
 * and stops auto-advance. An ASK_NEXT from the current child scrolls to the next item, or is held
 * while the message uploads and re-posted on the next bind.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.viewholders.cells.items.CellItemMerge;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Objects;

public class CellItemMergePresenter extends CellItemBasePresenter {

    //region Properties

    private final CompositeDisposable visibleDisposable = new CompositeDisposable();

    /** cache to keep/restore x-scroll pos on view recreation (while scrolling up/down) */
    private static final HashMap<String, Integer> posCache = new HashMap<>();

    /** merged message ids to select the next time the merge cell is shown, keyed by merge cell id */
    private static final HashMap<String, String> selectCache = new HashMap<>();

    /**
     * Set by user interaction (onUserDrag, or a share or actions event for this cell); while true,
     * ASK_NEXT events are ignored; reset on every attach.
     */
    private boolean userDragged = false;

    /**
     * An ASK_NEXT that arrived while the message was uploading; bind re-posts it, and only detach
     * and onUserDrag clear it.
     */
    private MessageUiEvent pendingEvent = null;

    //endregion

    //region Public

    public CellItemMergePresenter(CellItemMerge view) { super(view); }

    @Override
    public Message getMessage() {
        return message;
    }

    /**
     * Updates position of merge cell to specified one
     * @param pos New position to update
     */
    public void setMergePos(int pos, boolean animate) {
        // The model is updated even when no view is attached, so the next restorePos still finds
        // this position.
        message.setCurrentMergePos(pos);
        CellItemMerge views = (CellItemMerge)getView();
        if (views != null) views.setMergePos(pos, animate);
    }

    //endregion

    //region Protected

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        super.attach(eventBus);

        // Restores before the feed check below, so non-feed cells also get their saved position
        // back.
        restorePos();

        userDragged = false;

        // Drops the subscription from any earlier attach so events are not handled twice.
        visibleDisposable.clear();

        final CellItemMerge views = (CellItemMerge)getView();

        if (views == null) return;

        // Only feed cells listen for auto-advance; other appearances keep the restored position
        // and stop here.
        if (views.getAppearance() != CellParentView.Appearance.FEED) {
            return;
        }

        Disposable disposable = eventBus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Abort if user picks something
                    if (event.getType() == MessageUiEvent.Type.SHARE_MULTI
                        || event.getType() == MessageUiEvent.Type.ACTIONS) {
                        Message msg = event.getPayload();

                        // Matches either a child of this merge (its mergeId is this message's id)
                        // or the merge message itself.
                        if (msg != null && (Objects.equals(msg.getMergeId(), message.getId())
                            || Objects.equals(msg.getId(), message.getId()))) {
                            userDragged = true;
                        }
                    }

                    if (event.getType() == MessageUiEvent.Type.ASK_NEXT) {
                        // if the user is playing with merge cell, ignore
                        if (!userDragged) {
                            Message msg = event.getPayload();

                            // Only children of this merge cell can request an advance.
                            if (msg != null && Objects.equals(msg.getMergeId(), message.getId())) {
                                // If the current message is set to play, then we move next if possible

                                if (message.getCurrentMergeMessage() != null) {
                                    // Only the child being shown may advance the cell; a request
                                    // from any other child is dropped. With no current child, any
                                    // child's request is accepted.
                                    if (!Objects.equals(
                                        msg.getId(), message.getCurrentMergeMessage().getId())) {
                                        // the request came from a message that is not the current one, ignore
                                        return;
                                    }
                                }

                                // While uploading, the event is parked instead of scrolling; a
                                // later bind re-posts it so the subscription above can check
                                // again.
                                if (message.isUploading()) {
                                    pendingEvent =event;
                                } else {
                                    scrollNext();
                                }
                            }
                        }
                    }
                }, e -> {});
        visibleDisposable.add(disposable);

    }

    @Override
    public void detach() {
        super.detach();
        visibleDisposable.clear();
        // Saved after the subscription is cleared, keyed by message id, so a later attach for the
        // same id resumes here.
        savePos();
        pendingEvent = null;
    }


    @Override
    public void bind(Message curMsg, Message prevMsg) {
        super.bind(curMsg, prevMsg);
        restorePos();

        if (getEventBus() == null) {
            return;
        }

        // Re-posting sends the event back through the attach subscription: it scrolls if the
        // upload has ended, or is parked again if not.
        if (pendingEvent != null) {
            getEventBus().onNext(pendingEvent);
        }
    }

    //endregion

    //region Private

    /**
     * Remembers current pos and stores it in temp cache
     */
    private void savePos() {
        final int currentPos = message.getCurrentMergePos();
        // A negative position means nothing is selected yet, so nothing is cached and any pending
        // select entry stays.
        if (currentPos >= 0) {
            posCache.put(message.getId(), currentPos);
            // Once a real position is stored, the one-shot selection from selectWhenMeet is spent.
            selectCache.remove(message.getId());
        }
    }

    /**
     * Reads pos value from temp cache and sets it
     */
    private void restorePos() {
        final CellItemMerge view = (CellItemMerge)getView();
        if (view != null) {

            // A pending selection wins over the current position: with merged ids [a, b, c] and
            // selectId "c", the loop gives match 2, which is set on the message and cached. An id
            // that is not found leaves the position unchanged.
            final String selectId = selectCache.get(message.getId());
            if (selectId != null) {
                int match = -1;
                int i = 0;
                for (Message msg : message.getMergedMessages()) {
                    if (Objects.equals(msg.getId(), selectId)) {
                        match = i;
                        break;
                    }
                    i++;
                }

                if (match >= 0) {
                    message.setCurrentMergePos(match);
                    posCache.put(message.getId(), match);
                }
            }

            int pos = message.getCurrentMergePos();
            // The cache is read only when the message has no position, so a position already on
            // the model takes precedence.
            if (pos < 0) {
                Integer posVal = posCache.get(message.getId());
                if (posVal != null) {
                    pos = posVal;
                    message.setCurrentMergePos(pos);
                }
            }
            // Can pass a negative position when neither the model nor the cache has one.
            view.setMergePos(pos, true);
        }
    }

    public void postCheck() {
        final CellItemMerge view = (CellItemMerge)getView();

        if (view == null) return;

            // Defers checkVisible to the main thread; adding it to visibleDisposable lets detach
            // or the next attach cancel it before it runs.
            Disposable disposable = Completable
                    .defer(() -> Completable
                            .fromAction(() -> view.checkVisible()))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
            visibleDisposable.add(disposable);
    }

    private void scrollNext() {
        final CellItemMerge view = (CellItemMerge)getView();
        if (view == null || message == null) {
            return;
        }

        int currentPos = message.getCurrentMergePos();
        // No selection counts as position 0, so the first advance lands on 1.
        if (currentPos < 0) currentPos = 0;

        int newVal = currentPos + 1;
        // Wraps around: with 3 merged messages, position 2 becomes 3 and then 0.
        if (newVal >= message.getMergedMessages().size()) {
            newVal = 0;
        }

        message.setCurrentMergePos(newVal);
        // Caches the new position so a recreated view resumes from it.
        posCache.put(message.getId(), newVal);
        view.smoothMergePos(newVal);
    }

    //endregion

    //region Static

    public static void selectWhenMeet(String mainId, String chosenId) {
        // A null chosenId cancels any pending selection for that merge cell.
        if (chosenId == null) {
            selectCache.remove(mainId);
        } else {
            selectCache.put(mainId, chosenId);
        }
    }

    //endregion

    //region Emmitters

    public void onUserDrag() {
        userDragged = true;
        // Drops the parked event so the next bind does not re-post it.
        pendingEvent = null;
    }


    //endregion
}
