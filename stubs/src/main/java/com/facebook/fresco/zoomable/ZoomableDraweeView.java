// Stand-in for the Fresco zoomable fork's ZoomableDraweeView: Fresco's DraweeView drawn through a ZoomableController's transform.
package com.facebook.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.facebook.drawee.view.GenericDraweeView;

public class ZoomableDraweeView extends GenericDraweeView implements ZoomableView {
    private final RectF imageBounds = new RectF(), viewBounds = new RectF(), work = new RectF();
    private final ZoomableController controller = AnimatedZoomableController.newInstance();
    private final GestureListenerWrapper tapListener = new GestureListenerWrapper();
    private final GestureDetector tapDetector;
    private ZoomTransformListener zoomTransformListener;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, tapListener);
        controller.setListener(new ZoomableController.Listener() {
            @Override
            public void onTransformBegin(Matrix transform) {
            }

            @Override
            public void onTransformChanged(Matrix transform) {
                invalidate();
                if (zoomTransformListener != null) zoomTransformListener.onZoomTransform(imageBounds, transform);
            }

            @Override
            public void onTransformEnd(Matrix transform) {
            }
        });
    }

    @Override
    public ZoomableController getZoomableController() {
        return controller;
    }

    @Override
    public void setZoomTransformListener(ZoomTransformListener listener) {
        zoomTransformListener = listener;
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapListener.setListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(controller.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(count);
        // The image's bounds are known once it has been laid out in the drawable, i.e. after drawing.
        if (hasHierarchy()) getHierarchy().getActualImageBounds(work);
        else work.setEmpty();
        if (!work.equals(imageBounds) || viewBounds.width() != getWidth() || viewBounds.height() != getHeight()) {
            imageBounds.set(work);
            viewBounds.set(0, 0, getWidth(), getHeight());
            controller.setEnabled(!imageBounds.isEmpty());
            controller.setImageBounds(imageBounds);
            controller.setViewBounds(viewBounds);
            if (zoomTransformListener != null) zoomTransformListener.onZoomTransform(imageBounds, controller.getTransform());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapDetector.onTouchEvent(event)) return true;
        if (controller.onTouchEvent(event)) {
            if (!controller.isIdentity()) getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
