/*
 * Shows a GPU-rendered image that the user can pan and zoom. Touch events go to a tap detector and
 * a ZoomableController, and each transform the controller reports is rewritten as a view-centred
 * matrix and pushed to gpuImage. In that matrix the translation is rescaled so the full width or
 * height spans 2. Image bounds come from the render mode, the filter's output size and the view
 * size. They are recomputed after layout, a filter change or a renderer size change, and that
 * recomputation also decides whether the controller is enabled.
 */
package com.aldenix.core.views.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.ScrollingView;

import com.facebook.common.internal.Preconditions;
import com.facebook.fresco.zoomable.AnimatedZoomableController;
import com.facebook.fresco.zoomable.GestureListenerWrapper;
import com.facebook.fresco.zoomable.ZoomableController;
import com.facebook.fresco.zoomable.ZoomableView;
import com.aldenix.gpuimage.GPUImageView;
import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.RenderMode;
import com.aldenix.gpuimage.util.Size;
import com.aldenix.gpuimage.util.Transforms;

import java.lang.ref.WeakReference;

public class ZoomableGpuImageView extends GPUImageView implements ScrollingView, ZoomableView {
    /**
     * Image rectangle in view pixels from the last invalidateZoomableControllerBounds;
     * setZoomingEnabled also tests it to decide whether the controller may be enabled.
     */
    private final RectF mImageBounds = new RectF();
    /**
     * Copy of mImageBounds handed to the ZoomTransformListener, kept apart from the rect given to
     * the controller.
     */
    private final RectF mImageBoundsWork = new RectF();
    private final RectF mViewBounds = new RectF();
    /**
     * Scratch matrix shared by getImageBounds and onTransformChanged; each resets or overwrites it
     * first, so neither relies on what the other left in it.
     */
    private final Matrix mWorkMatrix = new Matrix();

    private ZoomableController mZoomableController;
    private boolean mAllowTouchInterceptionWhileZoomed = true;

    private GestureDetector mTapGestureDetector;
    private boolean mIsDialtoneEnabled = false;

    private boolean mZoomingEnabled = true;

    /**
     * Nine-slot buffer for Matrix.getValues and setValues in onTransformChanged.
     */
    private final float[] wWorkMatrixFloat = new float[] {0,0,0,0,0,0,0,0,0};

    /**
     * Held weakly so this view does not keep the listener alive; it starts empty, so notifications
     * are skipped until a listener is set.
     */
    private WeakReference<ZoomTransformListener> zoomTransformListenerWeakReference = new WeakReference<>(null);

    /**
     * Only onTransformChanged is acted on; the begin and end callbacks are ignored.
     */
    private final ZoomableController.Listener mZoomableListener = new ZoomableController.Listener() {
        @Override
        public void onTransformBegin(Matrix transform) {

        }

        @Override
        public void onTransformChanged(Matrix transform) {
            ZoomableGpuImageView.this.onTransformChanged(transform);
        }

        @Override
        public void onTransformEnd(Matrix transform) {

        }
    };

    private final GestureListenerWrapper mTapListenerWrapper = new GestureListenerWrapper();

    public ZoomableGpuImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableGpuImageView(Context context, AttributeSet attrs) {
        super(context, attrs );
        init();
    }

    /**
     * Runs from both constructors, so the controller exists and is wired to mZoomableListener
     * before any touch or layout reaches it.
     */
    private void init() {
        mZoomableController = createZoomableController();
        mZoomableController.setListener(mZoomableListener);
        mTapGestureDetector = new GestureDetector(getContext(), mTapListenerWrapper);
    }

    public void setIsDialtoneEnabled(boolean isDialtoneEnabled) {
        mIsDialtoneEnabled = isDialtoneEnabled;
    }

    @Override
    public void setZoomTransformListener(ZoomTransformListener listener)
    {
        zoomTransformListenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Defines the max bounds for zooming.
     */
    protected void getLimitBounds(RectF outRect) {
        outRect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * Rejects null before touching the old controller, then detaches mZoomableListener from it so
     * its transforms stop reaching this view. The new controller receives image and view bounds
     * only at the next invalidateZoomableControllerBounds.
     */
    public void setZoomableController(ZoomableController zoomableController) {
        Preconditions.checkNotNull(zoomableController);
        mZoomableController.setListener(null);
        mZoomableController = zoomableController;
        mZoomableController.setListener(mZoomableListener);
    }

    public ZoomableController getZoomableController() {
        return mZoomableController;
    }

    public boolean allowsTouchInterceptionWhileZoomed() {
        return mAllowTouchInterceptionWhileZoomed;
    }

    /**
     * If true (default), touch events may be intercepted by the parent while zoomed.
     * If false, touch events are held and handled by this view while zoomed.
     */
    public void setAllowTouchInterceptionWhileZoomed(boolean allowTouchInterceptionWhileZoomed) {
        mAllowTouchInterceptionWhileZoomed = allowTouchInterceptionWhileZoomed;
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        mTapListenerWrapper.setListener(gestureListener);
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mTapGestureDetector.setIsLongpressEnabled(enabled);
    }

    public void setZoomingEnabled(boolean enabled)
    {
        mZoomingEnabled = enabled;

        // The controller is enabled only while mZoomingEnabled is true and the last computed image
        // bounds are not empty; invalidateZoomableControllerBounds re-evaluates this on changes.
        mZoomableController.setEnabled(enabled && !mImageBounds.isEmpty());
    }

    /**
     * Priority order is the tap detector, then the zoom controller, then the superclass; an event
     * consumed by an earlier stage is not shown to later ones. While mIsDialtoneEnabled is true
     * both detectors are skipped for normal handling, though the cancel path below still reaches
     * them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!mIsDialtoneEnabled && mTapGestureDetector.onTouchEvent(event))
        {
            return true;
        }

        if(!mIsDialtoneEnabled && mZoomableController.onTouchEvent(event)) {
            // A zoomed image (non-identity transform) keeps later events away from the parent only
            // when interception while zoomed is disallowed.
            if (!mAllowTouchInterceptionWhileZoomed && !mZoomableController.isIdentity()) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        if(super.onTouchEvent(event))
        {
            return true;
        }

        // The event is not used here, so cancel the gesture stream in both detectors.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        mTapGestureDetector.onTouchEvent(cancelEvent);
        mZoomableController.onTouchEvent(cancelEvent);
        cancelEvent.recycle();

        return false;
    }

    /**
     * All six scroll metrics are delegated to the controller, so ScrollingView users see the
     * zoomed extent and position.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return mZoomableController.computeHorizontalScrollRange();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return mZoomableController.computeHorizontalScrollOffset();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return mZoomableController.computeHorizontalScrollExtent();
    }

    @Override
    public int computeVerticalScrollRange() {
        return mZoomableController.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return mZoomableController.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return mZoomableController.computeVerticalScrollExtent();
    }



    // ---------------------------------------------------------------------------------------------
    // -------------------------------------------------------------- Sizes
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Deferred to a later message on the view's handler instead of running inside this layout
        // pass.
        getHandler().post(this::invalidateZoomableControllerBounds);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
        // A new filter can change the output size and so the image bounds.
        invalidateZoomableControllerBounds();
    }

    /**
     * Returns the original image's bounds. Empty rect if size not available.
     */
    protected void getImageBounds(RectF outBounds) {

        // Only the size of the mapped rect is kept. The view frame is mapped through the
        // render-mode transform for the filter's output size, then recentred in the view. Example:
        // a 1000x500 view whose mapped rect is 500x500 gives x0 = (1000 - 500) * 0.5 = 250 and y0
        // = 0, so the bounds are (250, 0, 750, 500).
        RenderMode renderMode = gpuImage.getScaleType();

        GPUImageFilter filter = gpuImage.getRenderer().getFilter();

        Size inputSize = gpuImage.getRenderer().getInputSize();

        Size outputSize;
        if(filter != null)
        {
            // A filter may change the output size; without one the input size is used directly.
            outputSize = filter.getOutputSize(inputSize);
        }
        else
        {
            outputSize = inputSize;
        }

        int imageFrameWidth  = getWidth();
        int imageFrameHeight = getHeight();

        mWorkMatrix.reset();

        float x0 = 0;
        float y0 = 0;
        float x1 = imageFrameWidth;
        float y1 = imageFrameHeight;

        outBounds.set(x0, y0, x1, y1);

        Transforms.getRenderModeTransform(renderMode, outputSize, new Size(imageFrameWidth, imageFrameHeight), mWorkMatrix);

        mWorkMatrix.mapRect(outBounds);

        float width = outBounds.width();
        float height = outBounds.height();

        x0 = (imageFrameWidth - width) * 0.5f;
        y0 = (imageFrameHeight - height) * 0.5f;
        x1 = imageFrameWidth - x0;
        y1 = imageFrameHeight - y0;

        outBounds.set(x0, y0, x1, y1);
    }

    /**
     * Turns the controller's pixel matrix M into T(-c)·M·T(c), where c is the view centre, so it
     * maps centre-relative points. The translation is then rescaled so the full width or height
     * spans 2, with y negated to point up. Example: in a 1000x500 view at scale 1, a pan of (250,
     * 100) px becomes (0.5, -0.4). The listener still gets the untouched controller transform.
     */
    protected void onTransformChanged(Matrix transform) {

        float imageFrameWidth  = getWidth();
        float imageFrameHeight = getHeight();

        mWorkMatrix.set(transform);

        mWorkMatrix.postTranslate(- imageFrameWidth *0.5f, - imageFrameHeight *0.5f);
        mWorkMatrix.preTranslate(imageFrameWidth *0.5f, imageFrameHeight *0.5f);

        mWorkMatrix.getValues(wWorkMatrixFloat);

        // Slots 2 and 5 are Matrix.MTRANS_X and MTRANS_Y; scale and skew values are left as they
        // are.
        wWorkMatrixFloat[2] = wWorkMatrixFloat[2]*2f/imageFrameWidth;
        wWorkMatrixFloat[5] = -wWorkMatrixFloat[5]*2f/imageFrameHeight;

        mWorkMatrix.setValues(wWorkMatrixFloat);

        gpuImage.setTransform(mWorkMatrix);

        ZoomTransformListener zoomTransformListener = zoomTransformListenerWeakReference.get();

        if(zoomTransformListener != null)
        {
            // Passes mImageBoundsWork, the bounds from the last invalidation, not bounds
            // recomputed for this transform.
            zoomTransformListener.onZoomTransform(mImageBoundsWork, transform);
        }
    }

    /**
     * Fetches image dimensions and updates zoomable controller.
     */
    public void invalidateZoomableControllerBounds() {

            // A non-empty result only turns the controller on, and only while zooming is enabled;
            // an empty result always turns it off. Example: a zero-size view before layout maps to
            // empty bounds and leaves the controller disabled.
            getImageBounds(mImageBounds);

            if (!mImageBounds.isEmpty()) {
                if (!mZoomableController.isEnabled()
                        && mZoomingEnabled)
                {
                    mZoomableController.setEnabled(true);
                }
            } else {
                mZoomableController.setEnabled(false);
            }

            mImageBoundsWork.set(mImageBounds);

            ZoomTransformListener zoomTransformListener = zoomTransformListenerWeakReference.get();

            if(zoomTransformListener != null)
            {
                // getTransform is read before the new image and view bounds are passed to the
                // controller below.
                zoomTransformListener.onZoomTransform(mImageBoundsWork, mZoomableController.getTransform());
            }

            getLimitBounds(mViewBounds);
            mZoomableController.setImageBounds(mImageBounds);
            mZoomableController.setViewBounds(mViewBounds);

            requestRender();

    }

    @Override
    public void onRendererSizeChanged()
    {
        super.onRendererSizeChanged();

        // Enabling first is safe because invalidateZoomableControllerBounds turns the controller
        // back off if the new bounds are empty.
        if(!mZoomableController.isEnabled()
                && mZoomingEnabled)
        {
            mZoomableController.setEnabled(true);
        }

        invalidateZoomableControllerBounds();
    }

    /**
     * Called from init during construction, so an override runs before the subclass's own field
     * initialisers and constructor body.
     */
    protected ZoomableController createZoomableController() {
        return AnimatedZoomableController.newInstance();
    }
}
