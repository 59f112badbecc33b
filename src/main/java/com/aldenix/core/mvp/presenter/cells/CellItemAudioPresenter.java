/*
 * Audio cell presenter that pauses its view whenever a MUTE event arrives on the shared event
 * subject from another source. emitMute broadcasts MUTE for this message and suppresses the
 * reaction in its own subscription.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.viewholders.cells.items.CellItemAudio;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class CellItemAudioPresenter extends CellItemBasePresenter {
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected Disposable time = null;

    private boolean ignoreMute = false;

    public CellItemAudioPresenter(CellItemAudio view) {
        super(view);
    }

    public void emitMute() {
        // ignoreMute is true only while emitEvent runs, so only a MUTE delivered synchronously
        // inside that call is skipped here.
        ignoreMute = true;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.MUTE, message));
        ignoreMute = false;
    }

    private void onMutePlayer() {
        CellItemAudio view = (CellItemAudio) getView();
        view.pause();
    }

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventSource) {
        super.attach(eventSource);

        compositeDisposable.clear();

        Disposable event_subscription = eventSource.subscribe(event -> {
            if(event.getType() == MessageUiEvent.Type.MUTE) {
                //don't mute itself
                if(!ignoreMute)
                    onMutePlayer();
            }
        });
        compositeDisposable.add(event_subscription);
    }

    @Override
    public void detach() {
        // clear rather than dispose keeps the composite reusable, so a later attach can add its
        // subscription again.
        compositeDisposable.clear();
        super.detach();
    }
}
