/*
 * Controls a cell's video player: sound, giving up or restoring the player, and resolving a page
 * link to a playable URL. Unmuting calls emitMute and pauses any active media session before
 * unmuting the view; onMutePlayer mutes this cell and clears its sound flag. requestLink runs an
 * extractor on the background scheduler and reports the result to the view on the main thread.
 * detach mutes, removes the player and cancels a pending request before the base detach runs.
 * getPlayer returns no player when the cached user has autoplay turned off.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.helper.extractor.BaseLinkExtractor;
import com.aldenix.core.helper.extractor.LinkExtractorFactory;
import com.aldenix.core.managers.SHMediaManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.executor.BackgroundExecutor;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.view.contract.cells.CellItemPlayerSupport;
import com.aldenix.core.mvp.view.contract.cells.CellItemPlayerSupportView;
import com.aldenix.core.shared.storage.ExoPlayerPool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class CellItemPlayerPresenter extends CellItemBasePlayerPresenter {

    //region Properties

    private boolean soundEnabled = false;
    private Disposable linkReq = null;

    //endregion

    //region Public

    public CellItemPlayerPresenter(CellItemPlayerSupportView player) { super(player); }

    /**
     * Allows to mute/unmute video player depending on passed value
     * @param shouldMute if true then mutes player else unmutes it
     */
    public void mute(boolean shouldMute) {
        CellItemPlayerSupport views = (CellItemPlayerSupport)getView();
        // On unmute, emitMute and the media-session pause run before this view's sound is turned
        // on.
        if (!shouldMute) {
            emitMute();
            SHMediaManager.getInstance().pauseAnyActiveSession();
        }
        views.setMute(shouldMute);
        soundEnabled = !shouldMute;
    }

    public void toggleSound() {
        CellItemPlayerSupport views = (CellItemPlayerSupport) getView();

        // enabled holds the old state, and setMute receives it: sound off (false) becomes on and
        // calls setMute(false), which unmutes; sound on calls setMute(true).
        boolean enabled = soundEnabled;
        soundEnabled = !enabled;
        if (!enabled) {
            emitMute();
            SHMediaManager.getInstance().pauseAnyActiveSession();
        }
        views.setMute(enabled);
    }

    //endregion

    //region Protected

    @Override
    protected void onAskPlayer(MessageUiEvent event) {
        CellItemPlayerSupport view = (CellItemPlayerSupport)getView();
        // Gives up this cell's player when an ask-player event is handled.
        view.removePlayer(false);
    }

    //endregion

    //region Callbacks

    /**
     * Called when video player is asked to restore itself in current cell
     * @param event appear player event
     */
    @Override
    protected void onFreePlayer(MessageUiEvent event) {
        final CellItemPlayerSupport view = (CellItemPlayerSupport)getView();
        view.updatePlayer();
    }

    @Override
    protected void onMutePlayer(MessageUiEvent event) {
        CellItemPlayerSupport views = (CellItemPlayerSupport)getView();

        // Keeps the flag in step with the view so the next toggleSound unmutes.
        soundEnabled = false;
        views.setMute(true);
    }

    @Override
    protected void onTimeUpdate() {
        final CellItemPlayerSupport view = (CellItemPlayerSupport)getView();

        view.updateTime();
    }

    public void requestLink(String url) {
        // Allows one request at a time; a call while one is pending is ignored.
        if (linkReq != null && !linkReq.isDisposed()) {
            return;
        }

        final CellItemPlayerSupport view = (CellItemPlayerSupport)getView();

        BaseLinkExtractor extractor = LinkExtractorFactory.getExtractorForLink(url);


        view.linkRequestBegin();

        linkReq = extractor
            .extract()
            .subscribeOn(BackgroundExecutor.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(linkInfo -> {
                String videoUrl = linkInfo.getVideoUrl();
                // A missing or empty URL is reported exactly like a failure, with three nulls.
                if (videoUrl == null || videoUrl.isEmpty()) {
                    view.linkRequestResult(null, null, null);
                } else {
                    view.linkRequestResult(videoUrl, linkInfo.getVideoType(),
                        linkInfo.getVideoDuration());
                }
            })
            .doOnError(e -> view.linkRequestResult(null, null, null))
            .subscribe(linkInfo -> { }, e -> { });
    }

    @Override
    public void detach() {
        soundEnabled = false;

        final CellItemPlayerSupport view = (CellItemPlayerSupport)getView();

        // The view is muted and its player removed before super.detach runs.
        view.setMute(true);
        view.removePlayer();

        if (linkReq != null) {
            linkReq.dispose();
            linkReq = null;
        }

        super.detach();
    }

    //endregion

    //region Lifecycle

    public boolean getAutoplayStatus() {
        User user = SHUserManager.getInstance().getCachedUser();
        // With no cached user, or no local info, autoplay is treated as enabled.
        if (user == null) {
            return true;
        }
        User.LocalInfo localInfo = user.getLocalInfo();
        if (localInfo == null) {
            return true;
        }
        return localInfo.isVideoAutoplayEnabled();
    }

    @Override
    public ExoPlayerPool.PlayerContainer getPlayer() {
        // With autoplay disabled the base pool is not consulted and callers get null.
        if (!getAutoplayStatus()) {
            return null;
        }
        return super.getPlayer();
    }

    @Override
    public void unbind() {
        super.unbind();
    }


    //endregion
}
