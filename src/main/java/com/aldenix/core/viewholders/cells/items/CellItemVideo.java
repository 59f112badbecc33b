/*
 * Shows a video message cell on top of the photo cell: it inflates a video layout, builds a
 * PlayerSupport inside the media container and sends taps, swipes, long presses and sound-button
 * clicks to a CellItemVideoPresenter. The gesture and click handlers reach the presenter only
 * through weak references and do nothing once it has been collected. attachToCell creates
 * playerSupport, so it must run before any method that delegates to it. Player refreshes are gated
 * by the attached flag and are also triggered once when a message finishes uploading.
 */
package com.aldenix.core.viewholders.cells.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.OnGestureTouchListener;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.presenter.cells.CellItemVideoPresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemPlayerSupportView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.utils.MediaPlayerController;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;

import java.lang.ref.WeakReference;

public class CellItemVideo extends CellItemPhoto implements CellItemPlayerSupportView, PlayerSupport.EventListener, MediaPlayerController.Listener
{
    public CellItemVideo()
    {
        final CellItemVideoPresenter videoPresenter = new CellItemVideoPresenter(this);
        // Each handler below first gets the presenter from this weak reference and returns early
        // if it is null.
        final WeakReference<CellItemVideoPresenter> presenterRef = new WeakReference<>(videoPresenter);
        this.presenter = videoPresenter;
        // The listener is built here because the field is final; it is later installed on both the
        // media container and the video surface.
        gestureTouchListener = new OnGestureTouchListener() {
            @Override
            public boolean onSingleTap() {
                CellItemVideoPresenter presenter = presenterRef.get();
                if (presenter == null)
                    return false;

                presenter.handleDetails();
                return true;
            }

            @Override
            public boolean onSwipe(OnGestureTouchListener.Direction direction) {
                CellItemVideoPresenter presenter = presenterRef.get();
                int swipe = direction.horizontal();

                // A horizontal value of 0 counts as no swipe, so false is returned and neither
                // userMoved nor handleSwipe runs.
                if (presenter == null || swipe == 0) {
                    return false;
                }

                // userMoved is reported before the swipe is handled.
                presenter.userMoved();
                presenter.handleSwipe(swipe);
                return true;
            }

            @Override
            public void onLongPress() {
                CellItemVideoPresenter presenter = presenterRef.get();

                if (presenter == null)
                    return;

                presenter.handleLong();
            }
        };
    }

    @Override
    protected View getRootView(ViewGroup parent) {
        View inflatedView;
        // The MERGE slot gets the simple video layout. Both inflations attach to parent, so the
        // returned view is parent itself, not the layout's root.
        if (slot == CellParentView.Slot.MERGE) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_video_simple_layout, parent, true);
        } else {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_video_layout, parent, true);
        }
        return inflatedView;
    }

    @Override
    public void attachToCell(CellParentView parentView, ViewGroup parent, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        super.attachToCell(parentView, parent, appearance, slot);
        CellItemVideoPresenter presenter = (CellItemVideoPresenter)getPresenter();
        final WeakReference<CellItemVideoPresenter> presenterRef = new WeakReference<>(presenter);
        FrameLayout mediaContainer = (FrameLayout) view.findViewById(R.id.media_container);
        // The player lives inside media_container. This cell registers as both the controller
        // listener and the event listener, which is how the onPlayer callbacks below arrive.
        playerSupport = new PlayerSupport(mediaContainer, presenter);
        playerSupport.getPlayerController().setListener(this);
        playerSupport.setEnabled(true);
        playerSupport.setEventListener(this);
        playerSupport.getSoundContainer().setOnClickListener(view -> {
            CellItemVideoPresenter localPresenter = presenterRef.get();
            if (localPresenter == null) {
                return;
            }

            localPresenter.userMoved();
            localPresenter.toggleSound();
        });

        // setup gesture detector
        mediaContainer.setOnTouchListener(gestureTouchListener);
        // The thumbnail and progress views are looked up inside the media container, not the whole
        // cell.
        playerSupport.setThumbnailView(mediaContainer.findViewById(R.id.ivRemote));
        playerSupport.setProgressView(mediaContainer.findViewById(R.id.photoLoading));

        // Every newly attached cell starts muted, with looping and the shadow turned on.
        presenter.mute(true);
        playerSupport.setShadowVisible(true);
        playerSupport.setLoopEnabled(true);
        playerSupport.setTypeface(FontHelper.getNormalTypeface());
    }

    @Override
    protected void setImage(String originalUrl, String thumbnailUrl, int width, int height, BasePostprocessor postProcessor, BasePostprocessor thumbPostProcessor) {
        // The loading indicator is shown before the Fresco request starts and is not hidden in
        // this method.
        photoLoading.setVisibility(View.VISIBLE);

        FrescoHelper.loadInto(remoteImageView).uri(originalUrl)
                .thumbnail(thumbnailUrl)
                .postProcessor(postProcessor)
                .thumbPostProcessor(thumbPostProcessor)
                .resize(ResizeOptions.forDimensions(width, height))
                .load();
    }

    @Override
    public void setMute(boolean mute) {
        playerSupport.setMute(mute);
    }

    @Override
    public void updateTime() {
        playerSupport.updateTime();
    }

    @Override
    public void updateMessage(Message message, Message previousMessage)
    {
        super.updateMessage(message, previousMessage);
        // The duration is handed over before the video is bound.
        playerSupport.setDuration(message.getDurationMs());

        playerSupport.bindVideo(message.getContent(), message.getVideoType());

        // check for uploading
        if (message.isUploading()) {
            fromUploading = true;
        } else {
            if (fromUploading) {
                updatePlayer();
            }
            fromUploading = false;
        }
    }

    @Override
    public void updatePlayer() {
        // Outside attach/detach this is a no-op, so early calls from updateMessage do not reach
        // the player.
        if (attached) {
            playerSupport.updatePlayer();
        }
    }

    @Override
    public PlayerSupport.PlayingInfo getPlayingInfo() {
        return playerSupport.getPlayingInfo();
    }

    @Override
    public void removePlayer(boolean muteIfPausing) {
        playerSupport.removePlayer(muteIfPausing);
    }

    @Override
    public void removePlayer() {
        playerSupport.removePlayer();
    }

    @Override
    public void unbind() {
        // The flag is cleared so upload state left from the previous message cannot trigger
        // updatePlayer for the next one.
        fromUploading = false;
        super.unbind();
    }

    @Override
    public void attach() {
        super.attach();
        // The flag is set before updatePlayer so its attached check passes.
        attached = true;
        updatePlayer();
    }

    @Override
    public void detach() {
        // The flag is cleared before super.detach, so any updatePlayer call made during detaching
        // skips the player.
        attached = false;
        super.detach();
    }

    @Override
    public void onPlayerNeed(MediaPlayerController controller) {

    }

    @Override
    public void onPlayerAttached(PlayerSupport player) {
        // The video surface can be null. In that case touches on the video do not get the gesture
        // listener.
        View videoSurface = player.getPlayerView().getVideoSurfaceView();

        if (videoSurface == null)
            return;

        videoSurface.setOnTouchListener(gestureTouchListener);
    }

    @Override
    public void onPlayerDetached(PlayerSupport player) {

    }

    /**
     * Each loop of the video asks the presenter to emit its request for the next item.
     */
    @Override
    public void onPlayerLooped(PlayerSupport player) {
        ((CellItemVideoPresenter)getPresenter()).emitAskNext();
    }

    /**
     * Any user interaction reported by the controller is passed on as userMoved.
     */
    @Override
    public void onPlayerUser(MediaPlayerController controller) {
        ((CellItemVideoPresenter)getPresenter()).userMoved();
    }

    @Override
    public void onPlayerStateChanged(MediaPlayerController playerController, boolean playWhenReady, int playbackState) {

    }

    @Override
    public boolean onPlayerLongPress(MediaPlayerController controller) {
        // Returning false leaves long presses on the controller unhandled here. The gesture
        // listener's onLongPress covers the cell.
        return false;
    }

    @Override
    public void linkRequestResult(String link, String autoPlay, Long linkAliasId) {
        playerSupport.linkRequestResult(link, autoPlay, linkAliasId);
    }

    @Override
    public void linkRequestBegin() {
        playerSupport.linkRequestBegin();
    }

    @Override
    public boolean handleDetails() {
        // playerSupport handles details only when no player exists. Otherwise false is returned.
        if(playerSupport.getPlayer() == null){
            return playerSupport.handleDetails();
        }else{
            return false;
        }
    }

    /**
     * Becomes true in attach and false in detach. updatePlayer checks it.
     */
    private boolean attached = false;
    /**
     * Records whether the last bound message was uploading.
     */
    private boolean fromUploading = false;
    private PlayerSupport playerSupport;
    private final OnGestureTouchListener gestureTouchListener;
}
