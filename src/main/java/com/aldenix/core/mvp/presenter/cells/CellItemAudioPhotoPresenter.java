/*
 * Photo cell presenter with audio that pauses its view whenever a MUTE event arrives on the shared
 * event subject. emitMute sends such an event for this message while flagging this presenter, so
 * its own subscription ignores it.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.viewholders.cells.items.CellItemAudioPhoto;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class CellItemAudioPhotoPresenter extends CellItemPhotoPresenter {
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected Disposable time = null;

    private boolean ignoreMute = false;

    public CellItemAudioPhotoPresenter(CellItemAudioPhoto view) {
        super(view);
    }

    public void emitMute() {
        // The flag is true only while emitEvent runs, so the MUTE handler skips this cell only for
        // an event delivered within that call.
        ignoreMute = true;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.MUTE, message));
        ignoreMute = false;
    }

    private void onMutePlayer() {
        CellItemAudioPhoto view = (CellItemAudioPhoto) getView();
        view.pause();
    }

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventSource) {
        super.attach(eventSource);

        // Drops subscriptions from an earlier attach so each MUTE pauses the view once.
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
        compositeDisposable.clear();
        super.detach();
    }
}
