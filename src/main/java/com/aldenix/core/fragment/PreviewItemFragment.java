/*
 * Previews one gallery item (photo, animated image, video, link, audio or audioPhoto) in a
 * zoomable view. onCreateView reads the item state from GalleryPresenter and inflates either a
 * GPU-rendered layout or a Fresco drawee layout, and both paths end in updateCurrentData.
 * updateCurrentData picks the renderer component, creates or releases the ExoPlayer, rebinds media
 * only when its Uri changes, and loads images progressively from several sources. Zoom callbacks
 * keep the dancing-bars overlay pinned to the image's bottom edge. onDestroyView disposes loads,
 * releases the player and bitmap, and resets the shared fields so that a recreated view loads
 * everything again.
 */
package com.aldenix.core.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.facebook.fresco.zoomable.DefaultZoomableController;
import com.facebook.fresco.zoomable.DoubleTapGestureListener;
import com.facebook.fresco.zoomable.ZoomableDraweeView;
import com.facebook.fresco.zoomable.ZoomableView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.aldenix.core.R;
import com.aldenix.core.filters.FilterPipeline;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.video.ExoGpuImageComponent;
import com.aldenix.core.helper.video.ExoHelper;
import com.aldenix.core.kropper.utils.KropperUtilsRx;
import com.aldenix.core.managers.executor.BackgroundExecutor;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.model.GalleryItemState;
import com.aldenix.core.mvp.presenter.GalleryPresenter;
import com.aldenix.core.ui.utils.MediaPlayerController;
import com.aldenix.core.views.DancingBars;
import com.aldenix.core.views.FlowerProgress;
import com.aldenix.core.views.MediaPlayerControlView;
import com.aldenix.core.views.ShadowView;
import com.aldenix.core.views.zoomable.ZoomableGpuImageView;
import com.aldenix.gpuimage.filter.GPUImageFilterGroup;
import com.aldenix.gpuimage.resource.RenderMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.parceler.Parcels;

/**
 * Implements ZoomTransformListener so that whichever zoomable view is inflated reports its
 * transforms to onZoomTransform.
 */
public class PreviewItemFragment extends Fragment implements ZoomableView.ZoomTransformListener {

    private static final String TAG = PreviewItemFragment.class.getSimpleName();

    private static final String ARGS_ITEM = "args_item";

    private static final String ARGS_MESSAGE = "args_message";

    private static final String SHARE = "share";

    /**
     * After onCreateView at most one of these two views is non-null, depending on which layout was
     * chosen; most methods branch on which one exists.
     */
    private ZoomableDraweeView zoomableDraweeView;
    private ZoomableGpuImageView gpuImageView;

    /**
     * Set only by newGalleryInstance; position is the index passed to getItemState.
     */
    private GalleryPresenter galleryPresenter = null;

    private int position = 0;

    private GalleryItemState itemState = null;

    private FlowerProgress progressBar;

    private View videoIcon = null;
    private View audioIcon = null;

    /**
     * Mirrors the last setMenuVisibility value; onCreateView reads it to decide whether a messaged
     * item starts playing.
     */
    private boolean isVisible = false;

    private SimpleExoPlayer player;

    /**
     * Level of the bitmap now shown, where -1 means none and a lower level is preferred; a newly
     * loaded bitmap replaces the current one only if its level is lower.
     */
    private Integer currentLevel = -1;

    /**
     * The current image load, disposed before a new load starts so that a late result for an older
     * item cannot overwrite the current one.
     */
    private Disposable loadDisposable = null;

    //disposable to hold rx subscriptions, cleared in onDestroyView()
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private View backgroundView = null;

    /**
     * Bitmap owned by this fragment; it is recycled when replaced or cleared and again in
     * onDestroyView.
     */
    private Bitmap currentBitmap;

    private final MediaPlayerController mediaPlayerController = new MediaPlayerController();
    private ExoGpuImageComponent exoGpuImageComponent = null;
    /**
     * Last bound Uris, compared in updateCurrentData to skip reloading when the item has not
     * changed.
     */
    private Uri prevImageUri = null;
    private Uri prevMediaUri = null;

    private GPUImageFilterGroup filter;

    /**
     * Source of the built filter group in filter; bindPipeline compares instances, not contents.
     */
    private FilterPipeline pipeline;

    private DancingBars dancingBars = null;
    private ShadowView dancingShade = null;
    private FrameLayout dancingFrame = null;

    public interface Listener {
        void onPreviewPaused(PreviewItemFragment fragment);

        void onPreviewResumed(PreviewItemFragment fragment);
    }

    /**
     * Held weakly and starts empty, so get() yields null until setListener is called.
     */
    private WeakReference<Listener> mListener = new WeakReference<>(null);

    @Override
    public void onZoomTransform(final RectF viewBounds, Matrix imageMatrix) {
        // Copying into the scratch rect leaves the caller's rect unchanged and avoids allocating a
        // rect on every transform.
        tempBounds.set(viewBounds);
        imageMatrix.mapRect(tempBounds);
        // An empty mapped rect hides the whole overlay instead of placing it at a degenerate spot.
        if (dancingFrame != null) dancingFrame.setAlpha(tempBounds.isEmpty() ? 0f : 1f);
        if (dancingBars != null) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dancingBars.getLayoutParams();
            layoutParams.leftMargin = (int) tempBounds.right - dancingBars.getWidth();
            layoutParams.topMargin = (int) tempBounds.bottom - dancingBars.getHeight();
            dancingBars.setLayoutParams(layoutParams);
        }
        if (dancingShade != null)  {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dancingShade.getLayoutParams();
            layoutParams.topMargin = (int) Math.ceil(tempBounds.bottom - dancingShade.getHeight());
            dancingShade.setLayoutParams(layoutParams);
        }
    }

    private final RectF tempBounds = new RectF();

    /**
     * Stores the media data, the Parcels-wrapped message (when present) and the share flag in the
     * arguments; the pipeline is kept only in the field, not in the bundle.
     */
    public static PreviewItemFragment newInstance(MediaUtils.MediaData mediaData, Message message, FilterPipeline filter, boolean share) {
        PreviewItemFragment fragment = new PreviewItemFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, mediaData);
        if (message != null) {
            args.putParcelable(ARGS_MESSAGE, Parcels.wrap(message));
        }
        args.putBoolean(SHARE, share);
        fragment.setArguments(args);

        fragment.pipeline = filter;

        return fragment;
    }

    /**
     * Sets no arguments bundle; position and presenter exist only as fields, and onCreateView
     * needs the presenter to build a view.
     */
    public static PreviewItemFragment newGalleryInstance(int position, GalleryPresenter galleryPresenter) {
        PreviewItemFragment fragment = new PreviewItemFragment();

        fragment.position = position;
        fragment.galleryPresenter = galleryPresenter;

        return fragment;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Rebuilds and installs the filter group only when a different pipeline instance arrives; the
     * same instance is only updated. Then refreshes zoom bounds and layout and requests a frame so
     * the change is drawn. Does nothing without a GPU view, so in the drawee layout it never runs.
     */
    public void bindPipeline(final FilterPipeline filter) {
        if (gpuImageView == null || filter == null) return;
        if (this.pipeline != filter) {
            this.filter = filter.buildPipeline(true);
            gpuImageView.setFilter(this.filter);
            this.pipeline = filter;
        }
        filter.update();
        gpuImageView.invalidateZoomableControllerBounds();
        gpuImageView.forceLayout();
        gpuImageView.requestRender();
    }

    public void setListener(Listener listener) {
        this.mListener = new WeakReference<>(listener);
    }

    /**
     * Re-runs update on the already bound pipeline and redraws, without rebuilding the filter
     * group.
     */
    public void updatePipeline() {
        if (pipeline != null) {
            pipeline.update();
            gpuImageView.invalidateZoomableControllerBounds();
            gpuImageView.forceLayout();
            gpuImageView.requestRender();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (galleryPresenter != null) {
            itemState = galleryPresenter.getItemState(position);
        }

        // A null view is returned when the presenter has no state for this position, or when the
        // fragment was built with newInstance rather than newGalleryInstance.
        if (itemState == null) {
            return null;
        }

        final View view;

        // A pending media update takes precedence over the original media data, here and in
        // updateCurrentData.
        MediaUtils.MediaData mediaData = itemState.getMediaUpdate() != null ? itemState.getMediaUpdate() : itemState.getMediaData();

        // The GPU layout is used for videos, links, and non-animated media without a message;
        // everything else (any messaged non-video, non-link item, or an animated item) uses the
        // Fresco drawee. Example: an animated GIF without a message gets the drawee; a video with
        // a message gets the GPU view.
        if ((itemState.getMessage() == null && !mediaData.isAnimated())
                || mediaData.getExtendedType().equals("video") || mediaData.isLink())
        {
            view = createAsGpu(inflater, container, savedInstanceState);
        } else {
            view = createAsDefault(inflater, container, savedInstanceState);
        }

        // Restores the saved playback position; a player exists here only if updateCurrentData
        // created one while the layout was built.
        if (itemState.getPlayingInfo() != null) {
            if (player != null) {
                player.seekTo(itemState.getPlayingInfo().getPosition());
            }
        }

        // Messaged items autoplay only if the page was marked visible before the view was created.
        if (itemState.getMessage() != null) {
            if (player != null) {
                player.setPlayWhenReady(isVisible);
            }
        }

        return view;
    }

    // Levels are assigned to the non-null urls in order; loading stops once level 0 arrives
    private Observable<Pair<Bitmap, Integer>> loadBitmap(final String... urls) {
        // Example: with urls (null, thumb, thumb64), thumb gets level 0 and thumb64 level 1, so
        // level 0 is the first non-null url, not always the full image. takeUntil forwards the
        // level-0 pair and then completes, dropping sources still loading.
        final List<Observable<Pair<Bitmap, Integer>>> observables = new ArrayList<>();
        int i = 0;
        for (final String url : urls) {
            if (url == null) continue;
            final int level = i;
            observables.add(loadBitmap(url).map(bitmap -> new Pair<>(bitmap, level)));
            i++;
        }
        return Observable.merge(observables)
                .takeUntil(p -> p.second == 0);
    }

    /**
     * Yields nothing for a null, empty or unparseable url. Otherwise Fresco loads the bitmap and
     * KropperUtilsRx is tried on its error; work runs on the background scheduler and results
     * arrive on the main thread. A final error becomes empty, so one failed source does not end
     * the merged stream. requireContext runs while the chain is built, so the fragment must be
     * attached.
     */
    private Observable<Bitmap> loadBitmap(final String url) {
        if (url == null || url.isEmpty()) {
            return Observable.empty();
        }
        final String image = StringUtils.optimizeUrl(url);
        Uri uri = null;
        try {
            uri = Uri.parse(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) return Observable.empty();
        return FrescoHelper.loadBitmap(uri)
                .onErrorResumeNext(KropperUtilsRx.loadBitmap(requireContext(), uri))
                .subscribeOn(BackgroundExecutor.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * updateCurrentData runs only after the view fields are wired because it reads them. This
     * layout sets no progress bar, so progressBar stays null and the loading code null-checks it.
     */
    private View createAsGpu(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_item_gpu, container, false);

        backgroundView = view.findViewById(R.id.topHalfBackground);

        audioIcon = view.findViewById(R.id.audio_play_button);
        videoIcon = view.findViewById(R.id.video_play_button);

        dancingBars = view.findViewById(R.id.dancing_bars);
        dancingShade = view.findViewById(R.id.dancing_shade);
        dancingFrame = view.findViewById(R.id.dancing_frame);
        // The overlay starts invisible until a zoom transform reports non-empty image bounds.
        dancingFrame.setAlpha(0f);

        gpuImageView = view.findViewById(R.id.gpuImageView);
        final DefaultZoomableController zoomableController = (DefaultZoomableController)gpuImageView.getZoomableController();

        gpuImageView.setZoomTransformListener(this);
        gpuImageView.setTapListener(new DoubleTapGestureListener(gpuImageView));
        zoomableController.setMaxScaleFactor(5f);
        // A fully transparent clear color, so the GPU view paints nothing where no image is drawn.
        gpuImageView.setBackgroundColor(0f, 0f, 0f, 0f);

        gpuImageView.setVisibility(View.VISIBLE);
        updateCurrentData();

        return view;
    }

    /**
     * Resets whichever of the two zoomable views exists to its unzoomed state.
     */
    public void resetZoom() {
        if (zoomableDraweeView != null) {
            final DefaultZoomableController zoomableController = (DefaultZoomableController)zoomableDraweeView.getZoomableController();
            zoomableController.reset();
        }
        if (gpuImageView != null) {
            final DefaultZoomableController zoomableController = (DefaultZoomableController)gpuImageView.getZoomableController();
            zoomableController.reset();
        }
    }

    /**
     * Syncs the views and the player with the presenter's current state for this position. It does
     * nothing unless the fragment was created with newGalleryInstance.
     */
    public void updateCurrentData() {
        if (galleryPresenter == null) return;
        itemState = galleryPresenter.getItemState(position);
        MediaUtils.MediaData mediaData = itemState.getMediaUpdate() != null ? itemState.getMediaUpdate() : itemState.getMediaData();
        Message rmessage = itemState.getMessage();
        bindPipeline(itemState.getPipeline());

        // Objects.equals keeps a null extended type from throwing; then all four flags are false.
        final boolean isPhoto = Objects.equals(mediaData.getExtendedType(), "photo");
        final boolean isLink = mediaData.isLink();
        final boolean isVideo = Objects.equals(mediaData.getExtendedType(), "video");
        final boolean isAudioPhoto = Objects.equals(mediaData.getExtendedType(), "audioPhoto");
        final boolean isAudio = Objects.equals(mediaData.getExtendedType(), "audio");


        // Video and link frames come from the Exo renderer component at FIT_WIDTH; other types
        // render the plain bitmap at ASPECT_FIT with no component.
        if (gpuImageView != null) {
            if (isVideo || isLink) {
                gpuImageView.setScaleType(RenderMode.FIT_WIDTH);
                if (exoGpuImageComponent == null) {
                    exoGpuImageComponent = new ExoGpuImageComponent();
                }
                gpuImageView.getGPUImage().getRenderer().setRendererComponent(exoGpuImageComponent);
            } else {
                gpuImageView.setScaleType(RenderMode.ASPECT_FIT);
                gpuImageView.getGPUImage().getRenderer().setRendererComponent(null);
            }
        }

        // One player is created and reused for every playable type. Any other type stops and
        // releases it and unbinds the controller, so a later playable item builds a fresh one.
        if (isAudioPhoto || isAudio || isVideo || isLink) {
            if (player == null) {
                player = new SimpleExoPlayer.Builder(requireContext()).build();
                mediaPlayerController.bindPlayer(player);
            }
            // The player is attached to the Exo component whenever the item is a video or link,
            // including when an existing player is reused after a media update.
            if (isVideo || isLink) {
                if (exoGpuImageComponent != null) {
                    exoGpuImageComponent.setPlayer(player);
                }
            }
        } else {
            if (player != null) {
                player.stop();
                player.release();
                mediaPlayerController.bindPlayer(null);
                player = null;
            }
        }

        // For links the playable Uri comes from the item state's extra Uri, not the media data.
        final Uri mediaUri = mediaData.isLink() ? itemState.getExtraUri() : mediaData.getPlayableUri();
        // Media is rebound only on a Uri change. Because prevMediaUri is null both initially and
        // whenever the previous Uri was null, a null Uri is rebound on every call.
        if (prevMediaUri == null || !Objects.equals(prevMediaUri, mediaUri)) {
            long duration = 0;
            // Duration comes from the message when present, otherwise from the media metadata in
            // milliseconds; any failure leaves 0. The retriever is released in finally even if
            // setDataSource throws.
            if (rmessage != null) {
                duration = rmessage.getDurationMs();
            } else if (mediaUri != null) {
                try {
                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(requireContext(), mediaUri);
                        final String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (time != null) {
                            duration = Long.parseLong(time);
                        }
                    } finally {
                        retriever.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String mediaUrl = mediaUri != null ? StringUtils.optimizeUrl(mediaUri.toString()) : null;
            // Items without a message use "uncached"; messaged items get null, except messaged
            // links, which take the message's video type.
            String videoType = rmessage == null
                    ? "uncached"
                    : null;
            if (mediaData.isLink() && rmessage != null) videoType = rmessage.getVideoType();
            mediaPlayerController.bindMedia(mediaUrl, videoType, 0, duration);
            prevMediaUri = mediaUri;
        }


        // The image source is the image-like Uri. For messaged links without one, the message's
        // image url is used, and a parse failure leaves it null.
        final Uri gifUri = mediaData.getImageLikeUri();
        final String thumbNailUrl = rmessage != null ? rmessage.getThumbNailUrl() : null;
        final String thumb64 = rmessage != null ? rmessage.getThumb64() : null;

        Uri imageUri = gifUri;
        if (imageUri == null && rmessage != null && mediaData.isLink()) {
            try {
                imageUri = Uri.parse(rmessage.getImageUrl());
            } catch (Exception e) {
                imageUri = null;
            }
        }
        final String image = imageUri != null ? StringUtils.optimizeUrl(imageUri.toString()) : null;

        // A null Uri always re-enters this block, so thumbnail-only loads and the clearing branch
        // run on every call.
        if (imageUri == null || !Objects.equals(imageUri, prevImageUri)) {
            prevImageUri = imageUri;

            if (loadDisposable != null) loadDisposable.dispose();

            // Drawee path: Fresco shows the image with its thumbnail while the controller drives
            // the progress bar. A separate bitmap load only feeds the palette gradient, and its
            // errors are ignored.
            if (zoomableDraweeView != null) {

                FrescoHelper.VisibleController controller = new FrescoHelper.VisibleController(progressBar);
                FrescoHelper.loadInto(zoomableDraweeView)
                        .uri(image)
                        .thumbnail(thumbNailUrl)
                        .listener(controller)
                        .load();

                if (image != null) {
                    loadDisposable = FrescoHelper.loadBitmap(image, FrescoHelper.LoadOptions.info().generatePalette(true))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(bitmapLoadInfo -> {
                                if (bitmapLoadInfo.getPalette() != null) {
                                    setupGradientWith(bitmapLoadInfo.getPalette());
                                }
                            }, throwable -> {
                            });
                }

            }

            // GPU path: a lower level replaces the shown bitmap. Example: thumb64 at level 2
            // arrives and is shown, then the image at level 0 replaces it and ends the stream, so
            // a level-1 thumbnail still loading is dropped.
            if (thumbNailUrl != null || image != null || thumb64 != null) {
                if (gpuImageView != null) {
                    // Resetting to -1 makes the first bitmap to arrive always shown.
                    currentLevel = -1;
                    loadDisposable = loadBitmap(image, thumbNailUrl, thumb64)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(p -> {
                                final Bitmap bitmap = p.first;
                                final Integer level = p.second;
                                if (currentLevel < 0 || currentLevel > level) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (currentBitmap != null) {
                                        // The old bitmap is recycled through a task queued on the
                                        // GL thread, the thread that renders it, not directly
                                        // here.
                                        gpuImageView.getGPUImage().postOnGLThread(currentBitmap::recycle);
                                    }
                                    gpuImageView.setImage(bitmap);
                                    currentBitmap = bitmap;
                                    currentLevel = level;
                                }
                            })
                            .observeOn(BackgroundExecutor.getScheduler())
                            .map(b -> Palette.from(b.first).generate())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::setupGradientWith, Throwable::printStackTrace);
                }
            } else {
                // No image source at all: the shown bitmap is cleared and recycled.
                if (gpuImageView != null) {
                    currentLevel = -1;
                    if (currentBitmap != null) {
                        gpuImageView.getGPUImage().postOnGLThread(currentBitmap::recycle);
                        gpuImageView.setImage(null);
                        currentBitmap = null;
                    }
                }
            }
        }

        // The audio icon shows only for "audio", and the dancing overlay only for "audioPhoto".
        if (audioIcon != null) {
            if (isAudio) {
                audioIcon.setVisibility(View.VISIBLE);
            } else {
                audioIcon.setVisibility(View.GONE);
            }
        }

        if (dancingFrame != null) {
            dancingFrame.setVisibility(isAudioPhoto ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Drawee layout: unlike the GPU layout it has a progress bar, hidden here until the Fresco
     * controller shows it during loads.
     */
    private View createAsDefault(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_item, container, false);

        backgroundView = view.findViewById(R.id.topHalfBackground);

        audioIcon = view.findViewById(R.id.audio_play_button);

        dancingBars = view.findViewById(R.id.dancing_bars);
        dancingShade = view.findViewById(R.id.dancing_shade);
        dancingFrame = view.findViewById(R.id.dancing_frame);
        dancingFrame.setAlpha(0f);

        progressBar = view.findViewById(R.id.progressBar);
        zoomableDraweeView = view.findViewById(R.id.image_view);

        zoomableDraweeView.setZoomTransformListener(this);
        zoomableDraweeView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        DefaultZoomableController zoomableController = (DefaultZoomableController) zoomableDraweeView.getZoomableController();

        zoomableController.setMaxScaleFactor(5f);
        zoomableDraweeView.setTapListener(new DoubleTapGestureListener(zoomableDraweeView));

        updateCurrentData();

        return view;
    }

    /**
     * Three evenly spaced stops run from the vibrant color (falling back to dominant, then to 0,
     * which is transparent) to transparent by the midpoint, so only the top half is tinted.
     */
    private void setupGradientWith(final Palette palette) {
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                palette.getVibrantColor(palette.getDominantColor(0)),
                0, 0
        });
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        if (backgroundView != null) {
            backgroundView.setBackground(gradientDrawable);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * The controller already holds the player and media, so binding a view only attaches controls
     * to them.
     */
    public void bindMediaControl(final MediaPlayerControlView controlView) {
        mediaPlayerController.bindControlView(controlView);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) player.setPlayWhenReady(false);
        final Listener listener = mListener.get();
        if (listener != null) listener.onPreviewPaused(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gpuImageView != null) gpuImageView.requestRender();
        final Listener listener = mListener.get();
        if (listener != null) listener.onPreviewResumed(this);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        isVisible = menuVisible;
        if (!isVisible) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadDisposable != null) loadDisposable.dispose();
        compositeDisposable.clear();
        if (gpuImageView != null) {
            gpuImageView.getGPUImage().getRenderer().setRendererComponent(null);
        }
        if (exoGpuImageComponent != null) {
            exoGpuImageComponent.release();
            exoGpuImageComponent.setPlayer(null);
            exoGpuImageComponent = null;
        }
        if (player != null) {
            player.stop();
            ExoHelper.getInstance().release(player);
            player = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        currentLevel = -1;
        if (gpuImageView != null) {
            gpuImageView = null;
        }
        zoomableDraweeView = null;
        progressBar = null;
        // The pipeline is cleared only when a filter group was built, so a pipeline set by
        // newInstance and never bound survives the view.
        if (filter != null) {
            filter = null;
            pipeline = null;
        }
        dancingBars = null;
        dancingShade = null;
        dancingFrame = null;
        videoIcon = null;
        audioIcon = null;
        backgroundView = null;
        prevImageUri = null;
        prevMediaUri = null;
    }
}
