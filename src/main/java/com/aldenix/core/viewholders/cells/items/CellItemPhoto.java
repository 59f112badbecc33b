/*
 * Renders a photo attachment inside a message cell. attachToCell inflates a layout chosen by slot
 * and looks up its views, and must run before updateMessage, which dereferences frameLayout and
 * remoteImageView. updateMessage sizes the media frame from the attachment's proportions, shows or
 * hides the caption, picks the main and thumbnail image sources, and calls setImage only on the
 * first bind or when those sources changed. The fields prevImage, prevThumb and bound carry that
 * change detection between calls, and unbind clears bound so the next update reloads.
 * setStreamPalette stores a palette and recolours the caption through updateColors.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.filters.FilterPipeline;
import com.aldenix.core.filters.renderer.FrescoFilterPostprocessor;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.tagging.TextController;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemPhotoPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemPhotoView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;
import com.aldenix.core.views.FlowerProgress;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

public class CellItemPhoto implements CellItemPhotoView {

    protected View view;
    /**
     * Starts as an empty weak reference, so get() returns null until attachToCell replaces it and
     * again once the parent is collected.
     */
    private WeakReference<CellParentView> parentView = new WeakReference<>(null);
    private FrameLayout frameLayout;
    /**
     * Last main image and thumbnail sources seen by updateMessage; they are compared against the
     * new sources to decide whether the image must be reloaded.
     */
    private String prevImage = null;
    private String prevThumb = null;
    /**
     * False until the first updateMessage and again after unbind; while false, updateMessage loads
     * the image even if the sources are unchanged.
     */
    private boolean bound = false;
    protected float aspectRatio = 1.0f;
    protected SimpleDraweeView remoteImageView;
    protected CellParentView.Slot slot;
    protected CellParentView.Appearance appearance;
    protected WeakReference<Context> context;
    protected boolean isReplySender = false;
    protected boolean isSender = false;
    protected StreamPalette streamPalette = null;

    protected ProgressBar progressBar;
    protected FrameLayout progressBarFrame;
    protected TextView progressText;
    /**
     * Spacing in dp for the feed design version 2 and later; it is multiplied by the px-per-dp
     * factor before use.
     */
    protected static float SPACINGv2 = 13f;
    protected FlowerProgress photoLoading;
    protected TextView tvCaption;
    protected final TextController textController = new TextController(true);
    protected CellItemBasePresenter presenter = new CellItemPhotoPresenter(this);

    public CellItemPhoto() {
    }

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public CellParentView.Slot getSlot() {
        return slot;
    }

    @Override
    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    /**
     * Inflating with attachToRoot true returns the parent itself, so view and every later
     * findViewById call search the whole parent. The MERGE slot gets the simple media layout and
     * every other slot gets the full one.
     */
    protected View getRootView(ViewGroup parent){
        CellParentView.Slot slot = this.slot;
        View root;
        if(slot == CellParentView.Slot.MERGE) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_media_simple_layout, parent, true);
        }else {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_media_layout, parent, true);
        }
        return root;
    }

    @Override
    public void attachToCell(CellParentView cellParentView, ViewGroup parent, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        this.slot = slot;
        this.appearance = appearance;
        parentView = new WeakReference<>(cellParentView);
        context = new WeakReference<>(parent.getContext());
        view = getRootView(parent);
        final float pxDp = ShUiHelper.pxFromDp(context.get());
        photoLoading = view.findViewById(R.id.photoLoading);
        remoteImageView = view.findViewById(R.id.ivRemote);
        // In the MERGE slot the frame and progress views stay null. updateMessage skips frame
        // sizing for MERGE, and setUploadProgress null-checks each of them.
        if(slot != CellParentView.Slot.MERGE) {
            frameLayout = view.findViewById(R.id.media_container);
            progressBar = view.findViewById(R.id.circularProgressBar);
            progressBarFrame = view.findViewById(R.id.circularProgressFrame);
            progressText = view.findViewById(R.id.circularProgressText);
        }else{
            frameLayout = null;
            progressBar = null;
            progressBarFrame = null;
            progressText = null;
        }

        if (BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
            tvCaption = view.findViewById(R.id.tvCaption_v2);
        } else {
            tvCaption = view.findViewById(R.id.tvCaption);
        }

        if (tvCaption != null) {
            tvCaption.setTypeface(FontHelper.getNormalTypeface());
        }

        // The caption starts hidden. Reply and merge slots get 10sp text with no bottom padding.
        // Other slots get 14sp text, with SPACINGv2 top and bottom padding in feed design v2.
        if(tvCaption != null){
            tvCaption.setVisibility(View.GONE);
            if(slot == CellParentView.Slot.REPLY || slot == CellParentView.Slot.MERGE){
                tvCaption.setTextSize(10f);
                ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, 0f, pxDp);
            }else{
                tvCaption.setTextSize(14f);
                if (BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
                    ShUiHelper.setPaddingsMul(tvCaption, 10f, SPACINGv2, 10f, SPACINGv2, pxDp);
                } else {
                    ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, 5f, pxDp);
                }
            }
        }
        textController.bindTo(tvCaption);
        textController.setDetector(cellParentView.getDetector());
    }

    @Override
    public void updateMessage(Message message, Message replyMessage) {
        // If the parent has been collected, maxWidth falls back to 100.
        final CellParentView mainParentView = parentView.get();
        int maxWidth = mainParentView != null? mainParentView.getMaxWidth():100;
        isSender = message.isSender();
        float ratio = 1.0f;

        if(slot != CellParentView.Slot.MERGE) {
            // With width and height at 0, ConstraintLayout sizes the frame from dimensionRatio.
            // "H,1:r" makes the height r times the width.
            ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            frameParams.height = 0;
            frameParams.width = 0;

            // Ratio choice: a reply that has a reply message uses 0.5. Known dimensions use
            // height/width capped at 1.5, so 800x1200 gives 1.5 and 400x1600 gives 4, which is
            // capped to 1.5. With no dimensions, the feed uses 0.75 and other appearances keep
            // 1.0.
            if(slot == CellParentView.Slot.REPLY && replyMessage != null){
                ratio = 0.5f;
                isReplySender = replyMessage.isSender();
            } else if (message.getMediaAttachmentHeight() > 0 && message.getMediaAttachmentWidth() > 0) {
                ratio = message.getMediaAttachmentHeight() * 1.0f / message.getMediaAttachmentWidth();
                if (ratio > 1.5f) {
                    ratio = 1.5f;
                }
            } else {
                if (appearance == CellParentView.Appearance.FEED) {
                    ratio = 3 / 4f;
                }
            }

            frameParams.dimensionRatio = "H,1:" + ratio;
            final float pxDp = ShUiHelper.pxFromDp(frameLayout.getContext());

            // When there is a caption, the frame has no top margin. Without one, feed design v2
            // pushes the frame down by SPACINGv2 dp.
            if (message.getCaption() != null && !message.getCaption().isEmpty()) {
                frameParams.topMargin = 0;
                if (tvCaption != null) {
                    textController.setEnabled(true);
                    textController.setText(message.getCaption());
                }
            } else {
                if (BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
                    frameParams.topMargin = (int) (SPACINGv2 * pxDp);
                } else {
                    frameParams.topMargin = 0;
                }
                if (tvCaption != null) {
                    textController.setEnabled(false);
                    tvCaption.setVisibility(View.GONE);
                }
            }
            frameLayout.setLayoutParams(frameParams);
        }else{
            if(tvCaption != null){
                tvCaption.setVisibility(View.GONE);
            }
        }
        // width is the expected frame height in pixels, maxWidth × ratio. For example, 600 × 1.5 =
        // 900. setImage passes it as the second resize dimension.
        aspectRatio = ratio;
        remoteImageView.setVisibility(View.VISIBLE);
        int width = (int)(maxWidth * ratio);

        String thumbnailUrl;
        String imageUrl;
        FilterPipeline pipeline;
        BasePostprocessor postProcessor;
        BasePostprocessor thumbPostProcessor;


        // Set to 1 only when the local upload file serves as the thumbnail and the remote
        // thumbnail URL serves as the main image.
        int thumbFlag = 0;

        // While uploading, the main image and filter pipeline come from the local media data, and
        // either may be null if there is none. The thumbnail is thumb64 unless a remote thumbnail
        // URL already exists.
        if (message.isUploading()) {
            MediaUtils.MediaData local = message.getLocalMediaData();
            final Uri imageUri = local != null? local.getImageLikeUri():null;
            imageUrl = imageUri != null ? imageUri.toString() : null;
            pipeline = local != null? local.getPipeline():null;
            final String remoteThumbUrl = message.getThumbNailUrl();
            if(remoteThumbUrl != null && !remoteThumbUrl.isEmpty()){
                // the local file becomes the thumbnail, the uploaded one the main image
                thumbnailUrl = imageUrl;
                imageUrl = remoteThumbUrl;
                thumbFlag = 1;
            }else{
                thumbnailUrl = message.getThumb64();
            }
        } else {
            // Once uploaded, the remote thumbnail URL is the main image, thumb64 is the
            // low-resolution preview, and no filters apply.
            imageUrl = message.getThumbNailUrl();
            thumbnailUrl = message.getThumb64();
            pipeline = null;
        }

        boolean dataChanged = false;

        // A thumbnail change alone marks the data changed; otherwise the main image is compared.
        // prevThumb is updated here, while prevImage is updated only after setImage runs.
        if(!Objects.equals(prevThumb, thumbnailUrl)){
            prevThumb = thumbnailUrl;
            dataChanged = true;
        }else {
            dataChanged = !Objects.equals(imageUrl, prevImage);
        }

        if (!bound || dataChanged) {
            postProcessor = null;
            if(pipeline != null){
                postProcessor = new FrescoFilterPostprocessor(pipeline.buildPipeline(false));
            }

            // When the local file has become the thumbnail, the filter postprocessor moves with
            // it, and the remote main image is loaded unfiltered.
            if(thumbFlag == 1) {
                thumbPostProcessor = postProcessor;
                postProcessor = null;
            }else {
                thumbPostProcessor = null;
            }
            setImage(imageUrl,
                        thumbnailUrl,
                        maxWidth,
                        width,
                        postProcessor,
                        thumbPostProcessor);
            prevImage = imageUrl;

        }

        // Set even when nothing was loaded, so later calls with the same sources do not reload.
        bound = true;
    }

    @Override
    public void setStreamPalette(StreamPalette streamPalette) {
        this.streamPalette = streamPalette;
        updateColors();
    }

    /**
     * Returns early if the context has been collected or there is no caption view. Reply slots use
     * the reply colour for isReplySender. In the feed, a palette without a background uses the
     * sender text colour, and one with a background uses black or white per its dark-text flag.
     * Other appearances use black. The sender flags come from the last updateMessage and are false
     * before it.
     */
    protected void updateColors(){
        Context context = this.context.get();
        if(context == null){
            return;
        }
        if(tvCaption == null){
            return;
        }
        if(slot == CellParentView.Slot.REPLY){
            tvCaption.setTextColor(ShUiHelper.getReplyColor(isReplySender));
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
            tvCaption.setTextColor(color);
        }else{
            int color = ContextCompat.getColor(context, R.color.black);
            tvCaption.setTextColor(color);
        }

        textController.update();
    }

    protected void setImage(String url,
                            String lowResUrl,
                            int maxWidth,
                            int width,
                            BasePostprocessor pipeline,
                            BasePostprocessor thumbPipeline) {

        // Loads url with lowResUrl as the thumbnail and applies each postprocessor to its own
        // image. The listener drives photoLoading as a progress indicator. Decoding is resized to
        // maxWidth by the computed frame height.
        FrescoHelper.loadInto(remoteImageView)
                    .uri(url)
                    .thumbnail(lowResUrl)
                    .postProcessor(pipeline)
                    .thumbPostProcessor(thumbPipeline)
                    .listener(new FrescoHelper.VisibleController(FrescoHelper.VisibleController.Mode.PROGRESS_THUMB, photoLoading))
                    .resize(ResizeOptions.forDimensions(maxWidth, width))
                    .load();
    }

    @Override
    public void attach() {
    }

    @Override
    public void unbind() {
        // Resetting the hierarchy drops the shown image. Clearing bound forces the next
        // updateMessage to reload even if the sources are unchanged.
        remoteImageView.getHierarchy().reset();
        bound = false;
    }
    @Override
    public void detach() {
        textController.collapse();
    }

    @Override
    public void setUploadProgress(boolean visible, float progress) {
        // progress is a fraction: 0.456 floors to 45, which is shown as "45%". Each view is
        // null-checked because the MERGE slot leaves them null.
        final int progressPercent = (int)Math.floor(progress * 100);
        if(progressBarFrame != null) {
            progressBarFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if(progressBar != null) {
            progressBar.setProgress(progressPercent);
        }
        if(progressText != null) {
            progressText.setText(String.format(Locale.getDefault(),"%d%%", progressPercent));
        }
    }

    @Override
    public boolean handleDetails() {
        return false;
    }

    @Override
    public int getBackgroundResource() {
        return android.R.color.transparent;
    }
}
