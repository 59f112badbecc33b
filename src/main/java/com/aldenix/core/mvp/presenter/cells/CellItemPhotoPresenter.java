/*
 * On each attach, starts a one-shot main-thread timer; after BuildConfig.mergeSlideDelayMs it
 * posts ASK_NEXT with this cell's message, and an enclosing merge cell can advance on it.
 * userMoved stops the emission, and detach cancels the timer.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.BuildConfig;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.viewholders.cells.items.CellItemPhoto;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class CellItemPhotoPresenter extends CellItemBasePresenter {

    //region Properties

    private Disposable disposable;
    private boolean hasMoved = false;

    //endregion

    //region Public

    public CellItemPhotoPresenter(CellItemPhoto view) { super(view); }

    //endregion

    //region Protected

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        super.attach(eventBus);
        hasMoved = false;
        // Disposes the previous timer so a re-attach restarts the delay instead of emitting twice.
        if (disposable != null) {
            disposable.dispose();
        }

        disposable = Observable
                .timer(BuildConfig.mergeSlideDelayMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe((t) -> emitAskNext(), e -> {});
    }

    @Override
    public void detach() {
        super.detach();

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    //endregion

    //region Emmitters

    public void emitAskNext() {
        // hasMoved is read when the timer fires, so a move at any time during the delay blocks the
        // request.
        if (!hasMoved) emitEvent(new MessageUiEvent(MessageUiEvent.Type.ASK_NEXT, message));
    }

    public void userMoved() {
        hasMoved = true;
    }

    //endregion
}
