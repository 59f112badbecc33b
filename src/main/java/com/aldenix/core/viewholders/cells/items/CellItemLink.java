/*
 * Renders a link preview inside a chat or feed cell: URL, title, description, caption and an
 * optional image or video frame. Gestures and player actions go to a CellItemLinkPresenter and a
 * PlayerSupport helper. attachToCell must run first, since it inflates the layout, looks up views,
 * builds the PlayerSupport and fixes text sizes, paddings and backgrounds by appearance and slot.
 * updateMessage then fills the views for each message, picks the frame's aspect ratio and margins,
 * recomputes colours and reloads the image only when needed. unbind clears the image and the bound
 * flag so the next updateMessage reloads it.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.OnGestureTouchListener;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextController;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemLinkPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemPhotoView;
import com.aldenix.core.mvp.view.contract.cells.CellItemPlayerSupportView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.views.FlowerProgress;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CellItemLink implements CellItemPhotoView,
                                     CellItemPlayerSupportView,
                                     PlayerSupport.EventListener {

    /**
     * Spacing in dp for feed design version 2 or above, used for vertical caption padding and top
     * margins; multiplied by the px-per-dp factor before use.
     */
    private static float SPACINGv2=13f;

    private final CellItemLinkPresenter          presenter;
    /**
     * Starts as a reference to null, so before attachToCell get() returns null and updateMessage
     * falls back to a 100 px width.
     */
    private       WeakReference<CellParentView>  parentView   =new WeakReference<>(null);
    private FrameLayout     flOpenContainer;
    private FlowerProgress  photoLoading;
    private SimpleDraweeView image;
    private TextView         title;
    private TextView         description;
    private TextView         url;
    private TextView         caption;
    private FrameLayout      frameLayout;
    private LinearLayout     linkBackground;
    /**
     * Image URL last passed to setImage; compared with Objects.equals, so two nulls count as
     * unchanged.
     */
    private String           prevImage          = null;
    /**
     * True after updateMessage and false after unbind; while false the image is reloaded even when
     * the URL equals prevImage, because unbind reset the drawee hierarchy.
     */
    private boolean          bound              = false;
    private int              replyColor         = 0;
    private int              normalColor        = 0;
    @Override public CellItemBasePresenter getPresenter() {
        return presenter;
    }
    @Override public CellParentView.Slot getSlot() {
        return slot;
    }
    @Override public CellParentView.Appearance getAppearance() {
        return appearance;
    }
    private CellParentView.Slot       slot;
    private CellParentView.Appearance appearance;
    private boolean                   isSender               = false;

    /**
     * Null until setStreamPalette is called; only read by updateColors for feed cells with design
     * version 2 or above.
     */
    private StreamPalette streamPalette = null;

    /**
     * Shared by the preview frame and, once a player attaches, by the video surface, so swipe, tap
     * and long press work on both.
     */
    private final OnGestureTouchListener gestureTouchListener;

    private PlayerSupport playerSupport;

    /**
     * Bound to the caption view in attachToCell; it is fed the caption text per message, disabled
     * for reply previews and collapsed on detach.
     */
    private final TextController textController = new TextController(true);

    /**
     * The listener's callbacks reach the presenter through a WeakReference, so the listener does
     * not keep it reachable; if it has been cleared each callback does nothing, and the boolean
     * callbacks return false so the event is not consumed.
     */
    public CellItemLink()
    {
        final CellItemLinkPresenter presenter        = new CellItemLinkPresenter(this);
        final WeakReference<CellItemLinkPresenter>  presenterRef     = new WeakReference<>(presenter);
        this.presenter = presenter;

        gestureTouchListener = new OnGestureTouchListener() {
            @Override
            public boolean onSwipe(Direction direction)
            {
                CellItemBasePresenter           cellItemBasePresenter           = presenterRef.get();
                // Zero means the swipe had no horizontal component and is left unconsumed; any
                // other value is passed to handleSwipe unchanged.
                int dir = direction.horizontal();

                if (cellItemBasePresenter == null || dir == 0) return false;
                cellItemBasePresenter.handleSwipe(dir);
                return true;
            }

            @Override
            public void onLongPress()
            {
                final CellItemLinkPresenter           cellItemLinkPresenter           = presenterRef.get();
                if (cellItemLinkPresenter == null) return;
                cellItemLinkPresenter.handleLong();
            }

            @Override
            public boolean onSingleTap() {
                final CellItemBasePresenter           cellItemBasePresenter           = presenterRef.get();
                if (cellItemBasePresenter == null) return false;
                cellItemBasePresenter.handleDetails();
                return true;
            }
        };
    }

    /**
     * With attachToRoot true, inflate returns containerView itself, so every lookup below searches
     * the whole container.
     */
    @Override
    public void attachToCell(
        CellParentView parameters,
        ViewGroup containerView,
        CellParentView.Appearance appearance,
        CellParentView.Slot slot)
    {
        this.appearance = appearance;
        this.slot = slot;
        parentView = new WeakReference<>(parameters);

        final Context                    ctx                    = containerView.getContext();
        final LayoutInflater             li                     = LayoutInflater.from(containerView.getContext());
        final View v = li.inflate(R.layout.item_cell_link_preview_layout, containerView, true);

        final CellItemLinkPresenter presenter = ((CellItemLinkPresenter)getPresenter());
        final WeakReference<CellItemLinkPresenter>  presenterRef     = new WeakReference<>(presenter);

        flOpenContainer=v.findViewById(R.id.flOpenContainer);
        photoLoading = v.findViewById(R.id.photoLoading);
        linkBackground = v.findViewById(R.id.link_preview_background);
        url = v.findViewById(R.id.link_preview_item_url);
        title = v.findViewById(R.id.link_preview_item_title);
        description = v.findViewById(R.id.link_preview_item_description);
        // Feed cells on design version 2 or above use a separate caption view; all other cells use
        // the standard one.
        if(com.aldenix.core.BuildConfig.feedDesignVersion>=2 && appearance== CellParentView.Appearance.FEED)
        {
            caption= v.findViewById(R.id.link_preview_item_caption_v2);
        }else {
            caption = v.findViewById(R.id.link_preview_item_caption);
        }

        image = v.findViewById(R.id.link_preview_item_image);
        frameLayout=v.findViewById(R.id.link_preview_item_frame);
        frameLayout.setOnTouchListener(this.gestureTouchListener);

        // PlayerSupport draws the video inside frameLayout and reports back through the presenter
        // and, via setEventListener, through this object.
        this.playerSupport = new PlayerSupport(frameLayout, presenter);

        //setup fonts
        url.setTypeface(FontHelper.getNormalTypeface());
        title.setTypeface(FontHelper.getBoldTypeface());
        description.setTypeface(FontHelper.getNormalTypeface());
        if (caption != null) caption.setTypeface(FontHelper.getNormalTypeface());
        playerSupport.setTypeface(FontHelper.getNormalTypeface());

        flOpenContainer.setOnClickListener((View v1) -> {
            final CellItemLinkPresenter p = presenterRef.get();
            if (p != null) p.openFullLink();
        });

        playerSupport.setEventListener(this);
        playerSupport.getSoundContainer().setOnClickListener((View v1) -> {
            final CellItemLinkPresenter p = presenterRef.get();
            if (p != null) p.toggleSound();
        });
        playerSupport.setThumbnailView(image);
        playerSupport.setProgressView(photoLoading);
        playerSupport.setLoopEnabled(false);
        // Playback starts muted; linkRequestResult unmutes once a link request returns a result.
        presenter.mute(true);

        // Pixels per dp for this context, used as the multiplier for paddings.
        final float pxFromDp = ShUiHelper.pxFromDp(ctx);
        // default sizes
        url.setTextSize(14);
        title.setTextSize(14);
        description.setTextSize(12);
        caption.setTextSize(14);
        // frame visible by default
        frameLayout.setVisibility(View.VISIBLE);
        // Feed cells hide the URL line. Version 2 uses a transparent background and 13 dp vertical
        // caption padding; older versions use dark grey with 5 dp.
        if ( appearance == CellParentView.Appearance.FEED)
        {
            url.setVisibility(View.GONE);
            if(com.aldenix.core.BuildConfig.feedDesignVersion>=2)
            {
                linkBackground.setBackgroundResource(R.color.trans);
                ShUiHelper.setPaddingsMul(caption, 10f, SPACINGv2, 10f, SPACINGv2, pxFromDp);
            }
            else {
                linkBackground.setBackgroundResource(R.color.dark_grey);
                ShUiHelper.setPaddingsMul(caption, 10f, 5f, 10f, 5f, pxFromDp);
            }
        }
        else
        {
            // Chat reply previews shrink all text to 10 and limit lines to one, and hide the
            // caption. Every non-feed cell hides the description and uses a transparent
            // background.
            if (slot == CellParentView.Slot.REPLY)
            {
                url.setTextSize(10);
                title.setTextSize(10);
                description.setTextSize(10);
                caption.setTextSize(10);

                title.setMaxLines(1);
                caption.setMaxLines(1);
                description.setMaxLines(1);

                caption.setVisibility(View.GONE);
            } else caption.setVisibility(View.VISIBLE);

            ShUiHelper.setPaddingsMul(caption, 10f, 5f, 10f, 5f, pxFromDp);
            description.setVisibility(View.GONE);
            linkBackground.setBackgroundResource(R.color.trans);
        }

        // Bound only after the caption view and its size are final; the detector comes from the
        // parent cell.
        textController.bindTo(caption);
        textController.setDetector(parameters.getDetector());
    }

    @Override
    public void updateMessage(Message message, Message replyMessage)
    {
        ConstraintLayout.LayoutParams frameLayoutParams = (ConstraintLayout.LayoutParams)frameLayout.getLayoutParams();
        ConstraintLayout.LayoutParams backgroundLayoutParams = (ConstraintLayout.LayoutParams)linkBackground.getLayoutParams();

        // If the parent cell has been collected, 100 px is used as the width for the image
        // request.
        final CellParentView parent =parentView.get();
        int maxWidth;
        if(parent==null)
        {
            maxWidth=100;
        }else {
            maxWidth=parent.getMaxWidth();
        }

        isSender = message.isSender();

        // Only the colour for the current slot is recomputed; updateColors reads replyColor in
        // REPLY slots and normalColor in chat cells; feed cells take theirs from the palette.
        if (slot == CellParentView.Slot.REPLY)
        {
            replyColor = presenter.isLinkReply() ? UiUtil.getColor(R.color.reply_grey) :
                ShUiHelper.getReplyColor(replyMessage != null && replyMessage.isSender());
        } else
        {
            normalColor = presenter.isLinkReply() ? UiUtil.getColor(R.color.text_color) :
                ShUiHelper.getTextColor(message.isSender(), getAppearance());
        }
        updateColors();

        // Height-to-width ratio. It becomes the frame's dimensionRatio as "H,1:ratio", so height
        // equals width times ratio, and it sizes the image request.
        float ratio;

        // A reply preview with a replied-to message uses a fixed 0.5 and hides the caption; a
        // REPLY slot with a null replyMessage takes the other branch.
        if(slot == CellParentView.Slot.REPLY && replyMessage != null)
        {
            ratio = 0.5f;
            textController.setEnabled(false);
            caption.setVisibility(View.GONE);
        }else
        {
            // The cap is 1.3 in chat and 1.0 in feed, and known attachment dimensions win when
            // smaller. Example: height 600 and width 800 give 0.75, which is at most 1.3, so ratio
            // becomes 0.75; 2000 by 1000 gives 2.0, so ratio stays 1.3. Without dimensions the
            // ratio is 0.75 in feed and 1.0 in chat.
            if (appearance != CellParentView.Appearance.FEED)
                ratio = 1.3f;
            else ratio = 1.0f;
            if(message.getMediaAttachmentHeight()>0&&message.getMediaAttachmentWidth()>0)
            {
                float imageRatio = 1f*message.getMediaAttachmentHeight()/message.getMediaAttachmentWidth();
                if (imageRatio <= ratio) ratio = imageRatio;
            }
            else if ( appearance == CellParentView.Appearance.FEED)
                ratio = 0.75f;
            else ratio = 1.0f;

            textController.setEnabled(true);
            textController.setText(message.getCaption());
        }

        // True when there is no image URL; the image and frame are then hidden, and in feed cells
        // the URL text is shown only in this case.
        final boolean showUrl= message.getImageUrl() == null || message.getImageUrl().isEmpty();



        ((ConstraintLayout.LayoutParams) frameLayout.getLayoutParams()).dimensionRatio = "H,1:"+ratio;
        // Same px-per-dp factor as in attachToCell; margins below are dp values times this,
        // truncated to int.
        final float dpi = ShUiHelper.pxFromDp(frameLayout.getContext());

        if ( appearance == CellParentView.Appearance.FEED)
        {
            if (showUrl)
            {
                UiUtil.setText(url, message.getUrl());
            } else
                {
                    UiUtil.setText(url, null);
                }
            UiUtil.setText(description, message.getDescriptionUrl());
            // In version 2 the frame always gets a 13 dp top margin, and the background gets one
            // only when the caption is gone; otherwise the background's margin is zero.
            if(com.aldenix.core.BuildConfig.feedDesignVersion>=2) {
                if(caption.getVisibility()==View.GONE) {
                    backgroundLayoutParams.topMargin = (int) (SPACINGv2 * dpi);
                    frameLayoutParams.topMargin = (int) (SPACINGv2 * dpi);
                }else
                {
                    backgroundLayoutParams.topMargin = 0;
                    frameLayoutParams.topMargin = (int) (SPACINGv2 * dpi);
                }
            } else {
                // Older feed design uses a 5 dp top margin for both views.
                frameLayoutParams.topMargin=backgroundLayoutParams.topMargin=(int)(5f*dpi);

            }
            backgroundLayoutParams.bottomMargin=0;
        }else {
            backgroundLayoutParams.bottomMargin=(int)(4f*dpi);
            backgroundLayoutParams.topMargin= 0;
            frameLayoutParams.topMargin = 0;
            if (message.getCaption() == null ||
                message.getUrl() == null ||
                message.getUrl().isEmpty() ||
                !message.getCaption().contains(message.getUrl())) {
                UiUtil.setText(url, message.getUrl());
            } else UiUtil.setText(url, null);


        }
        // The params were changed in place; setting them again applies the new margins.
        frameLayout.setLayoutParams(frameLayoutParams);
        linkBackground.setLayoutParams(backgroundLayoutParams);

        UiUtil.setText(title, message.getTitleUrl());

        // Player and open button start disabled and hidden, and are turned on only for video
        // messages below.
        playerSupport.setEnabled(false);
        flOpenContainer.setVisibility(View.GONE);

        if (showUrl)
        {
            image.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            // Clears any video left from a message previously bound to this recycled cell.
            playerSupport.bindVideo(null, null);
            playerSupport.bindVideoLink(null);
            playerSupport.setShadowVisible(false);
        } else
            {
                String link = message.getImageUrl();
                image.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);

                // Example: maxWidth 800 and ratio 0.75 request a 600 px tall image.
                int height=(int)(maxWidth*ratio);
                    // unbind clears bound, which forces this reload even for the same link.
                    if(!bound || !Objects.equals(link, prevImage)) { //only reload when the image changed
                        setImage(link, message.getThumb64(),maxWidth,height);
                        prevImage = link;
                    }

                // Video messages show the open button and duration. With video_extract the message
                // URL is bound as a link with no direct video; otherwise getThumbNailUrl is passed
                // as the video source.
                if (message.getFlag("video"))
                {
                    flOpenContainer.setVisibility(View.VISIBLE);
                    playerSupport.setEnabled(true);
                    playerSupport.setDuration(message.getDurationMs());
                    if (message.getFlag("video_extract"))
                    {
                        playerSupport.bindVideoLink(message.getUrl());
                        playerSupport.bindVideo(null, message.getVideoType());
                    }else {
                        playerSupport.bindVideoLink(null);
                        playerSupport.bindVideo(message.getThumbNailUrl(), message.getVideoType());
                    }
                    playerSupport.setShadowVisible(true);
                }else {
                    playerSupport.bindVideoLink(null);
                    playerSupport.bindVideo(null, null);
                    playerSupport.setShadowVisible(false);
                }
            }
        bound = true;
    }

    @Override
    public void setStreamPalette(StreamPalette streamPalette) {
        // Colours are reapplied at once, so the palette may arrive before or after updateMessage.
        this.streamPalette = streamPalette;
        updateColors();
    }

    /**
     * Chooses text colours by slot first, then appearance: REPLY uses replyColor and chat uses
     * normalColor, both computed in updateMessage. Feed colours come from the design version and
     * palette. Does nothing when the views have no context.
     */
    private void updateColors()
    {
        Context ctx = url.getContext();
        if (ctx == null) return;
        if (slot == CellParentView.Slot.REPLY)
        {
            url.setTextColor(replyColor);
            url.setLinkTextColor(replyColor);
            title.setTextColor(replyColor);
            description.setTextColor(replyColor);
            caption.setTextColor(replyColor);
        }
        else if(getAppearance()== CellParentView.Appearance.FEED)
        {
            int white=ContextCompat.getColor(ctx,  R.color.white);
            int black=ContextCompat.getColor(ctx,  R.color.black);
            if(com.aldenix.core.BuildConfig.feedDesignVersion>=2)
            {
                // This local shadows the field. Black when the palette has no background;
                // otherwise black or white by isDarkText.
                int normalColor;
                if(!StreamPalette.hasBackground(streamPalette))
                    normalColor = black;
                else {
                    normalColor = StreamPalette.isDarkText(streamPalette) ?
                        ContextCompat.getColor(ctx, R.color.black) :
                        ContextCompat.getColor(ctx, R.color.white);
                }
                url.setTextColor(normalColor);
                title.setTextColor(normalColor);
                description.setTextColor(normalColor);
                caption.setTextColor(normalColor);
            } else {
                url.setTextColor(UiUtil.getColor(R.color.text_color));
                caption.setTextColor(UiUtil.getColor(R.color.text_color));
                title.setTextColor(white);
                description.setTextColor(white);
            }
        }else {
            url.setTextColor(normalColor);
            url.setLinkTextColor(normalColor);
            title.setTextColor(normalColor);
            description.setTextColor(normalColor);
            caption.setTextColor(normalColor);
        }
        textController.update();
    }

    /**
     * Resets the drawee so the old image is dropped, and clears bound so the next updateMessage
     * reloads even an unchanged URL.
     */
    @Override
    public void unbind() {
        image.getHierarchy().reset();
        bound = false;
    }

    @Override
    public void attach() {
        playerSupport.updatePlayer();
    }

    @Override
    public void detach() {
        // Collapses the caption whenever the cell is detached.
        textController.collapse();
    }

    @Override
    public void onPlayerLooped(PlayerSupport support) {
    }

    @Override
    public PlayerSupport.PlayingInfo getPlayingInfo()
    {
        return playerSupport.getPlayingInfo();
    }

    /**
     * Does nothing unless the image view is visible; updateMessage makes it visible before
     * calling. thumb64 is passed as the thumbnail, photoLoading is driven by the listener, and the
     * decode is resized to width by height.
     */
    public void setImage(String link, String thumb64, int width, int height)
    {
        if (image.getVisibility() != View.VISIBLE) return;
        FrescoHelper.loadInto(image)
        .uri(link)
        .thumbnail(thumb64)
        .listener(new FrescoHelper.VisibleController(photoLoading))
        .resize(ResizeOptions.forDimensions(width,height))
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
    public void updatePlayer() {
        playerSupport.updatePlayer();
    }

    @Override
    public void removePlayer(boolean calledByUser) {
        playerSupport.removePlayer(calledByUser);

    }

    @Override
    public void removePlayer() {
        playerSupport.removePlayer();
    }

    @Override
    public void linkRequestResult(@Nullable String result, @Nullable String checkPoint, @Nullable Long seek) {
        // The result goes to PlayerSupport first. A null result falls back to the presenter's
        // details handling; a non-null result unmutes playback.
        playerSupport.linkRequestResult(result, checkPoint, seek);
        CellItemLinkPresenter p = (CellItemLinkPresenter)getPresenter();
        if (result == null) p.handleDetails();
        else p.mute(false);
    }

    @Override
    public void linkRequestBegin() {
        playerSupport.linkRequestBegin();
    }

    /**
     * Routes touches on the video surface to the same gesture listener as the frame;
     * onPlayerDetached removes it again. Either does nothing if the player view or surface is
     * missing.
     */
    @Override
    public void onPlayerAttached(PlayerSupport v) {
        final PlayerView playerView = v.getPlayerView();
        if (playerView == null) return;
        final View surface = playerView.getVideoSurfaceView();
        if (surface == null) return;
        surface.setOnTouchListener(this.gestureTouchListener);
    }

    @Override
    public void onPlayerDetached(PlayerSupport v) {
        final PlayerView playerView = v.getPlayerView();
        if (playerView == null) return;
        final View surface = playerView.getVideoSurfaceView();
        if (surface == null) return;
        surface.setOnTouchListener(null);
    }

    /**
     * With no player, PlayerSupport decides the result. Otherwise a tap toggles playback: a
     * playing player is paused and any other state is set to play, and the tap is always reported
     * as handled.
     */
    @Override
    public boolean handleDetails()
    {
        final Player player = playerSupport.getPlayer();
        if (player == null)
        {
            return playerSupport.handleDetails();
        }

        if (player.isPlaying())
        {
            player.setPlayWhenReady(false);
        } else
        {
            player.setPlayWhenReady(true);
        }
        return true;

    }

    @Override
    public void setUploadProgress(boolean visible, float progress) {
    }

    @Override
    public int getBackgroundResource() {
        // The cell behind this item is given a transparent background.
        return android.R.color.transparent;
    }
}
