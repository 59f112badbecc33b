/*
 * Base for cells that play media through players borrowed from an ExoPlayerPool reached via
 * getPoolStorage. On attach it listens to the media manager and to the shared event subject,
 * routing mute and player-sharing events to the abstract hooks subclasses implement. A cell that
 * finds no free slot calls requestPlayer to broadcast ASK_PLAYER, and releasePlayer broadcasts
 * FREE_PLAYER so waiting cells can react in onFreePlayer. startUpdateTime runs onTimeUpdate on the
 * main thread until stopUpdateTime or detach.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.google.android.exoplayer2.Player;
import com.aldenix.core.managers.SHMediaManager;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.shared.storage.ExoPlayerPool;
import com.aldenix.core.shared.storage.PoolStorage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

abstract class CellItemBasePlayerPresenter extends CellItemBasePresenter {
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected Disposable time = null;

    private boolean ignoreMute = false;

    public CellItemBasePlayerPresenter(CellItemBaseView view) {
        super(view);
    }

    public void emitMute() {
        // Only a MUTE emitted during this call is skipped by the MUTE branch; MUTE_VIDEO has no
        // such guard.
        ignoreMute = true;
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.MUTE, message));
        ignoreMute = false;
    }

    public void startUpdateTime() {
        // A non-null handle means a timer already runs; returning keeps a single tick stream, two
        // onTimeUpdate calls per second.
        if(time != null) return;
        time = Observable.interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(t -> onTimeUpdate())
                .subscribe();
    }

    public void stopUpdateTime() {
        if(time != null) {
            time.dispose();
            // Nulling lets the next startUpdateTime create a fresh interval.
            time = null;
        }
    }

    protected abstract void onTimeUpdate();

    protected abstract void onMutePlayer(MessageUiEvent event);

    protected abstract void onAskPlayer(MessageUiEvent event);

    protected abstract void onFreePlayer(MessageUiEvent event);

    @Override
    public void attach(PublishSubject<MessageUiEvent> eventSource) {
        super.attach(eventSource);

        compositeDisposable.clear();

        // Any playback start reported by the media manager makes this cell mute its own player,
        // through a synthetic MUTE for its message.
        Disposable media_subscription = SHMediaManager.getInstance().getMediaPlayingState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(started -> {
                    if(started) {
                        onMutePlayer(new MessageUiEvent(MessageUiEvent.Type.MUTE, message));
                    }
                });
        compositeDisposable.add(media_subscription);

        // Branches are checked in order: the mute types come before the own-event check, then
        // events carrying this message's id are dropped, so a cell never answers its own
        // ASK_PLAYER or FREE_PLAYER.
        Disposable event_subscription = eventSource
                .flatMap(event -> {
                    // With no payload message_id stays null, so the own-event check matches only a
                    // message whose id is also null.
                    String message_id = null;
                    if(event.getPayload() != null)
                        message_id = event.getPayload().getId();
                    // Cells without a message or with an audio message skip this branch, and a
                    // MUTE_VIDEO then falls through to the later checks.
                    if(event.getType() == MessageUiEvent.Type.MUTE_VIDEO && message != null && message.getNumType() != PacketBase.TYPE_AUDIO) { //TODO: create something like supportsMute() not based on numType
                        //play some another video
                        onMutePlayer(event);
                        return Observable.empty();
                    }else if(event.getType() == MessageUiEvent.Type.MUTE) {
                        //play some another video, don't mute itself
                        if(!ignoreMute)
                            onMutePlayer(event);
                        return Observable.empty();
                    }else if(message != null && Objects.equals(message.getId(), message_id)) {
                        //ignore own events
                        return Observable.empty();
                    }else if(event.getType() == MessageUiEvent.Type.ASK_PLAYER) {
                        onAskPlayer(event);
                        return Observable.empty();
                    }
                    // Only surviving events reach the main-thread stage, where FREE_PLAYER alone
                    // triggers a hook.
                    return Observable.just(event);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(event -> {
                    if(event.getType() == MessageUiEvent.Type.FREE_PLAYER) {
                        onFreePlayer(event);
                    }
                })
                .subscribe();
        compositeDisposable.add(event_subscription);
    }

    public void requestPlayer() {
        // Broadcasts ASK_PLAYER only when no slot can be taken, which includes having no pool at
        // all.
        if(!checkPoolCanGet()) {
            emitEvent(new MessageUiEvent(MessageUiEvent.Type.ASK_PLAYER, message));
        }
    }

    @Override
    public void detach() {
        compositeDisposable.clear();
        stopUpdateTime();
        super.detach();
    }

    /**
     * Returns null when there is no pool storage or no ExoPlayerPool registered in it; otherwise
     * whatever pool.get yields.
     */
    public ExoPlayerPool.PlayerContainer getPlayer() {
        PoolStorage pool_storage = getPoolStorage();
        if(pool_storage != null) {
            ExoPlayerPool pool = pool_storage.getPool(ExoPlayerPool.class);
            if(pool != null)
                return pool.get();
        }
        return null;
    }

    public boolean checkPoolCanGet() {
        PoolStorage pool_storage = getPoolStorage();
        if(pool_storage != null) {
            ExoPlayerPool pool = pool_storage.getPool(ExoPlayerPool.class);
            if(pool != null)
                return pool.canGet();
        }
        return false;
    }

    public void releasePlayer(ExoPlayerPool.PlayerContainer container) {
        releasePlayer(container, true);
    }

    public void releasePlayer(ExoPlayerPool.PlayerContainer container, boolean notifyFree) {
        PoolStorage pool_storage = getPoolStorage();
        if(pool_storage != null) {
            ExoPlayerPool pool = pool_storage.getPool(ExoPlayerPool.class);
            if(pool != null) {
                // The container goes back to the pool; FREE_PLAYER then tells other cells a player
                // may be available.
                pool.offer(container);
                if(notifyFree) {
                    emitEvent(new MessageUiEvent(MessageUiEvent.Type.FREE_PLAYER, message));
                }
                return;
            }
        }
        //We don't have pool
        Player player = container.getPlayer();
        if(player != null) {
            player.setPlayWhenReady(false);
            player.release();
        }
        container.getView().setPlayer(null);
    }
}
