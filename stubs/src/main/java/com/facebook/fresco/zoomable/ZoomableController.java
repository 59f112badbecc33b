// Stand-in for the Fresco zoomable fork's ZoomableController (com.facebook.fresco.zoomable, not on Maven Central): touch in, view transform out.
package com.facebook.fresco.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {
    interface Listener {
        void onTransformBegin(Matrix transform);

        void onTransformChanged(Matrix transform);

        void onTransformEnd(Matrix transform);
    }

    void setListener(Listener listener);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean isIdentity();

    boolean onTouchEvent(MotionEvent event);

    Matrix getTransform();

    void setImageBounds(RectF imageBounds);

    void setViewBounds(RectF viewBounds);

    int computeHorizontalScrollRange();

    int computeHorizontalScrollOffset();

    int computeHorizontalScrollExtent();

    int computeVerticalScrollRange();

    int computeVerticalScrollOffset();

    int computeVerticalScrollExtent();
}
