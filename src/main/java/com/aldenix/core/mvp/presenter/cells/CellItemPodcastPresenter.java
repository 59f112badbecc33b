/*
 * Presenter for a podcast cell, built on the photo presenter so it keeps the delayed ASK_NEXT
 * timer. It pauses playback when a MUTE event appears on the bus, except for one that it posts
 * itself. emitMute sets ignoreMute around emitEvent. The exclusion works only if the event reaches
 * this cell's own subscriber during the emitEvent call.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.viewholders.cells.items.CellItemPodcast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class CellItemPodcastPresenter extends CellItemPhotoPresenter {

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected Disposable time = null;

    /**
     * True only while this presenter is posting its own MUTE event.
     */
    private boolean ignoreMute = false;

    public CellItemPodcastPresenter(CellItemPodcast view) {
        super(view);
    }


    public void emitMute() {
        ignoreMute = true;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.MUTE, message));
        ignoreMute = false;
    }


    private void onMutePlayer() {
        CellItemPodcast view = (CellItemPodcast)getView();
        view.pause();
    }

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventBus) {
        super.attach(eventBus);

        //region Subscriptions

        compositeDisposable.clear();

        //region Mute subscription

        Disposable muteD = eventBus.subscribe(event -> {
            if (event.getType() == MessageUiEvent.Type.MUTE) {
                // Skips this cell's own MUTE, so muting others does not pause this cell.
                if (!ignoreMute) {
                    onMutePlayer();
                }
            }
        });
        // The subscription has no observeOn, so it runs on whatever thread posts to the bus.
        compositeDisposable.add(muteD);

        //endregion

        //endregion
    }

    @Override
    public void detach() {

        // The mute subscription is cleared before the inherited timer is cancelled in
        // super.detach.
        compositeDisposable.clear();

        super.detach();
    }
}
