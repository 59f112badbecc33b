// Stand-in for the Fresco zoomable fork's DefaultZoomableController: pinch scales (1 to the max scale factor) about the
// fingers, drag pans, and the image is kept covering the view (or centred where it is smaller).
package com.facebook.fresco.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public class DefaultZoomableController implements ZoomableController {
    private static final float DOUBLE_TAP_SCALE = 2f;
    private Listener listener;
    private boolean enabled, tracking;
    private float maxScale = DOUBLE_TAP_SCALE;
    private final RectF imageBounds = new RectF(), viewBounds = new RectF(), mapped = new RectF();
    private final Matrix transform = new Matrix(), start = new Matrix(), work = new Matrix();
    private final float[] values = new float[9];
    private float startX, startY, startSpan;

    DefaultZoomableController() {
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        maxScale = maxScaleFactor;
    }

    public void reset() {
        work.reset();
        setTransform(work);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isIdentity() {
        return transform.isIdentity();
    }

    @Override
    public Matrix getTransform() {
        return transform;
    }

    @Override
    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
        relimit();
    }

    @Override
    public void setViewBounds(RectF bounds) {
        viewBounds.set(bounds);
        relimit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return false;
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int n = 0;
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        x /= n;
        y /= n;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / n;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (listener != null) listener.onTransformBegin(transform);
                // fall through: a gesture (re)starts from the current transform
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                start.set(transform);
                startX = x;
                startY = y;
                startSpan = n > 1 ? span : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) break;
                work.set(start);
                if (startSpan > 0 && n > 1) {
                    float current = scaleOf(start);
                    float s = Math.max(1f, Math.min(maxScale, current * span / startSpan)) / current;
                    work.postScale(s, s, startX, startY);
                }
                work.postTranslate(x - startX, y - startY);
                limit(work);
                if (!work.equals(transform)) setTransform(work);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking && listener != null) listener.onTransformEnd(transform);
                tracking = false;
                break;
        }
        return true;
    }

    /** Double tap: zooms in about (x, y) from the identity, back to the identity otherwise. */
    void toggleZoom(float x, float y) {
        work.reset();
        if (isIdentity()) {
            float s = Math.min(DOUBLE_TAP_SCALE, maxScale);
            work.setScale(s, s, x, y);
            limit(work);
        }
        moveTo(work);
    }

    void moveTo(Matrix target) {
        setTransform(target);
    }

    void setTransform(Matrix target) {
        transform.set(target);
        if (listener != null) listener.onTransformChanged(transform);
    }

    private void relimit() {
        work.set(transform);
        if (limit(work)) setTransform(work);
    }

    private float scaleOf(Matrix m) {
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean limit(Matrix m) {
        if (imageBounds.isEmpty() || viewBounds.isEmpty()) return false;
        mapped.set(imageBounds);
        m.mapRect(mapped);
        float dx = offset(mapped.left, mapped.right, viewBounds.left, viewBounds.right);
        float dy = offset(mapped.top, mapped.bottom, viewBounds.top, viewBounds.bottom);
        m.postTranslate(dx, dy);
        return dx != 0 || dy != 0;
    }

    private static float offset(float start, float end, float min, float max) {
        if (end - start <= max - min) return (min + max - start - end) / 2;
        return start > min ? min - start : end < max ? max - end : 0;
    }

    private RectF mappedImage() {
        mapped.set(imageBounds);
        transform.mapRect(mapped);
        return mapped;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return (int) mappedImage().width();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return (int) (viewBounds.left - mappedImage().left);
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return (int) viewBounds.width();
    }

    @Override
    public int computeVerticalScrollRange() {
        return (int) mappedImage().height();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return (int) (viewBounds.top - mappedImage().top);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return (int) viewBounds.height();
    }
}
