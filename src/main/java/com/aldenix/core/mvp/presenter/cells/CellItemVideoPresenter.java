/*
 * Video-cell presenter that extends the player presenter with the same delayed ASK_NEXT used by
 * photo cells, but only when autoplay is off. getAdditionalInfo supplies the view's playing info.
 * userMoved stops the emission, and detach cancels the timer after the player detach has run.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.BuildConfig;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.viewholders.cells.items.CellItemVideo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class CellItemVideoPresenter extends CellItemPlayerPresenter {

    private Disposable disposable;

    private boolean hasMoved = false;

    public CellItemVideoPresenter(CellItemVideo view) { super(view); }

    //region Protected

    @Override
    protected Object getAdditionalInfo(){
        return ((CellItemVideo)getView()).getPlayingInfo();
    }

    //endregion

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        super.attach(eventBus);
        hasMoved = false;

        // With autoplay on, no timer is started.
        if (!getAutoplayStatus()) {
            // Disposes the previous timer so a re-attach does not emit twice.
            if (disposable != null) {
                disposable.dispose();
            }

            disposable = Observable
                    .timer(BuildConfig.mergeSlideDelayMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe((t) -> emitAskNext(), e -> {});
        }
    }

    @Override
    public void detach() {
        super.detach();

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void emitAskNext() {
        // hasMoved is checked when the timer fires, so a move during the delay blocks the request.
        if (!hasMoved) emitEvent(new MessageUiEvent(MessageUiEvent.Type.ASK_NEXT, message));
    }

    public void userMoved() {
        hasMoved = true;
    }
}
