/*
 * Turns the photo cell into a podcast cell that shows cover art with a title, a duration and
 * play/stop controls. Playback runs through a MediaSessionPlayerController bound to the message's
 * media id. updateMessage configures the player and title, then delegates to the photo logic for
 * the frame, caption and cover image. setImage falls back to a default podcast icon on a gradient
 * when there is no image URL. attach starts the controller and detach stops it, and the controller
 * calls back to swap the play/stop frames and to forward long presses to the presenter.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemPodcastPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemPhotoView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.service.AldenixMediaService;
import com.aldenix.core.ui.support.ShUiHelper;
import com.aldenix.core.ui.utils.MediaSessionPlayerController;
import com.aldenix.core.views.MediaPlayerControlView;
import com.aldenix.core.views.ShadowView;

import java.lang.ref.WeakReference;

public class CellItemPodcast extends CellItemPhoto implements CellItemPhotoView,
                                                                       MediaSessionPlayerController.Listener{
    protected ViewGroup soundContainer;

    protected TextView durationView;

    protected MediaPlayerControlView playerControlView;

    protected ViewGroup playingFrame;
    protected ViewGroup stopFrame;

    protected ViewGroup podcastCell;

    protected TextView tvTitle;

    protected ShadowView topShadow;

    protected Space captionEmptySpace;

    /**
     * Black-white-black vertical gradient, shown behind the default podcast icon when no cover URL
     * is given.
     */
    private final GradientDrawable gradientDrawable;

    private final MediaSessionPlayerController playerController = new MediaSessionPlayerController();

    /**
     * Hides the inherited presenter field, and the getPresenter override returns this one. The
     * superclass still constructs its own photo presenter in its own field.
     */
    protected CellItemPodcastPresenter presenter;

    {
        // Runs after the superclass constructor and field initialisers, so the podcast presenter
        // is created after the inherited photo presenter.
        gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.BLACK,Color.WHITE,Color.BLACK});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        presenter = new CellItemPodcastPresenter(this);
    }

    public CellItemPodcast() {
    }

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected View getRootView(ViewGroup parent){
        // Unlike the superclass, this ignores the slot and always inflates the photo-audio layout
        // into the parent.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_photo_audio_layout, parent, true);
    }

    @Override
    public void attachToCell(CellParentView cellParentView, ViewGroup parent, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        super.attachToCell(cellParentView, parent, appearance, slot);
        // The click listener reaches the cell through this weak reference, and taps do nothing
        // once the cell has been collected.
        WeakReference<CellItemPodcast> self = new WeakReference<>(this);

        podcastCell = view.findViewById(R.id.podcastCell);
        topShadow = view.findViewById(R.id.topShadow);
        durationView = view.findViewById(R.id.time_duration_sender);
        playingFrame = view.findViewById(R.id.audio_play_view_frame);
        stopFrame = view.findViewById(R.id.audio_stop_view_frame);
        soundContainer = view.findViewById(R.id.flSoundContainer);
        tvTitle = view.findViewById(R.id.tvTitle);
        captionEmptySpace = view.findViewById(R.id.captionEmptySpace);
        // The title stays hidden until updateMessage gives it text.
        if(tvTitle != null){
            tvTitle.setVisibility(View.GONE);
        }
        if(topShadow != null){
            topShadow.setVisibility(View.VISIBLE);
        }
        if(podcastCell != null){
            podcastCell.setVisibility(View.VISIBLE);
        }

        final float pxDp = ShUiHelper.pxFromDp(context.get());

        if(tvTitle != null){
            tvTitle.setTypeface(FontHelper.getBoldTypeface());
        }

        // These sizes and paddings override the caption settings made by super.attachToCell. Reply
        // and merge collapse the spacer to 0 height and use smaller text. Feed design v2 gives a
        // 5dp spacer, SPACINGv2 above the title and below the caption. Other cases use 14sp with
        // 5dp vertical padding.
        if(slot == CellParentView.Slot.REPLY || slot == CellParentView.Slot.MERGE){
            if(captionEmptySpace != null){
                ShUiHelper.updateLayoutParams(captionEmptySpace, ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
           if(tvTitle != null){
               tvTitle.setTextSize(11f);
               ShUiHelper.setPaddingsMul(tvTitle, 10f, 0f, 10f, 0f, pxDp);

           }
           if(tvCaption != null){
               tvCaption.setTextSize(10f);
               ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, 0f, pxDp);
           }
        }else {
            if (BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
                if(captionEmptySpace != null){
                    ShUiHelper.updateLayoutParams(captionEmptySpace, ViewGroup.LayoutParams.MATCH_PARENT, (int)(pxDp * (5f)));
                }
                if (tvTitle != null) {
                    tvTitle.setTextSize(15f);
                    ShUiHelper.setPaddingsMul(tvTitle, 10f, SPACINGv2, 10f, 0f, pxDp);
                }
                if (tvCaption != null) {
                    tvCaption.setTextSize(14f);
                    ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, SPACINGv2, pxDp);
                }
            } else {
                if(captionEmptySpace != null){
                    ShUiHelper.updateLayoutParams(captionEmptySpace, ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                if (tvTitle != null) {
                    tvTitle.setTextSize(14f);
                    ShUiHelper.setPaddingsMul(tvTitle, 10f, 5f, 10f, 5f, pxDp);
                }
                if (tvCaption != null) {
                    tvCaption.setTextSize(14f);
                    ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, 5f, pxDp);
                }
            }
        }

        playerControlView = view.findViewById(R.id.audio_play_view);

        if(durationView != null){
            durationView.setTypeface(FontHelper.getNormalTypeface());
        }
        if(playerControlView != null){
            playerControlView.setTypeface(FontHelper.getNormalTypeface());
        }

        // soundContainer is dereferenced without a null check, so the layout has to provide it. A
        // tap notifies the presenter and then activates playback.
        soundContainer.setOnClickListener((v)->{
            CellItemPodcast ref = self.get();
            if(ref == null){
                return;
            }
            ref.presenter.userMoved();
            ref.playerController.activate();
        });

        // Registers this cell for onActiveStateChanged and onPlayerLongPress.
        playerController.bindControlView(playerControlView);
        playerController.setListener(this);
    }

    public void pause(){
    }

    @Override
    public void updateMessage(Message message, Message replyMessage) {
        // Duration and media id are set before super.updateMessage. While uploading, the sound
        // container is disabled, so taps cannot activate playback.
        playerController.setupDuration(message.getDurationMs());
        playerController.bindMedia(AldenixMediaService.messageToMediaId(message));
        if(durationView != null) {
            durationView.setText(DateUtils.getTimeString(message.getDurationMs()));
        }
        if(tvTitle != null){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(message.getTitle());
        }
        if(message.isUploading()){
            soundContainer.setEnabled(false);
        }else{
            soundContainer.setEnabled(true);
        }
        super.updateMessage(message, replyMessage);
        // Read after super.updateMessage has handled the caption; the spacer is visible only when
        // the caption controller's text is empty.
        if(captionEmptySpace != null){
            captionEmptySpace.setVisibility(!textController.getText().isEmpty() ? View.GONE:View.VISIBLE);
        }
    }

    @Override
    protected void setImage(String url,
                            String lowResUrl,
                            int maxWidth,
                            int width,
                            BasePostprocessor pipeline,
                            BasePostprocessor thumbPipeline) {

        // With a URL, the cover loads normally over a white placeholder. Without one, the
        // hierarchy is reset and the default icon is centred over the gradient, and lowResUrl and
        // both postprocessors go unused.
        if(url != null && !url.isEmpty()){
            remoteImageView.getHierarchy().setPlaceholderImage(R.color.white, ScalingUtils.ScaleType.FIT_XY);
            remoteImageView.setBackgroundResource(R.color.trans);
            super.setImage(url, lowResUrl, maxWidth, width, pipeline, thumbPipeline);
        }else {

            remoteImageView.getHierarchy().reset();
            remoteImageView.getHierarchy().setPlaceholderImage(R.drawable.ic_podcast_default, ScalingUtils.ScaleType.CENTER_INSIDE);
            remoteImageView.setImageURI("");
            remoteImageView.setBackground(gradientDrawable);
        }
    }

    @Override
    public void detach() {
        // Stops playback, then collapses the caption itself, because super.detach is not called.
        playerController.stop();
        textController.collapse();
    }

    @Override
    protected void updateColors() {
        // The caption is coloured by the superclass first, and the title then follows the same
        // reply, feed-palette and default rules.
        super.updateColors();
        Context context = this.context.get();
        if(context == null){
            return;
        }
        if(tvTitle == null){
            return;
        }
        if(slot == CellParentView.Slot.REPLY){
            tvTitle.setTextColor(ShUiHelper.getReplyColor(isReplySender));
        }else
        if(appearance == CellParentView.Appearance.FEED){
            int color = 0;
            if(!StreamPalette.hasBackground(streamPalette)){
                color = ShUiHelper.getTextColor(isSender, appearance);
            }else{
                if(StreamPalette.isDarkText(streamPalette)){
                    color = ContextCompat.getColor(context, R.color.black);
                }else{
                    color = ContextCompat.getColor(context, R.color.white);
                }
            }
            tvTitle.setTextColor(color);
        }else{
            int color = ContextCompat.getColor(context, R.color.black);
            tvTitle.setTextColor(color);
        }
    }

    @Override
    public void attach() {
        // Starts the player controller; detach stops it again.
        playerController.start();
    }

    @Override
    public void onActiveStateChanged(MediaSessionPlayerController task, boolean active) {
        // The playing frame is visible only while the controller is active, and the stop frame
        // shows otherwise.
        if(active){
            playingFrame.setVisibility(View.VISIBLE);
            stopFrame.setVisibility(View.GONE);
        }else {
            playingFrame.setVisibility(View.GONE);
            stopFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPlayerLongPress(MediaSessionPlayerController task) {
        presenter.handleLong();
        return true;
    }

    @Override
    public boolean handleDetails() {
        return false;
    }
}
