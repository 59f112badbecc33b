// Stand-in for the Fresco zoomable fork's ZoomableView: a view driven by a ZoomableController.
package com.facebook.fresco.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;

public interface ZoomableView {
    interface ZoomTransformListener {
        /** bounds: the image in view coordinates before the transform. */
        void onZoomTransform(RectF bounds, Matrix transform);
    }

    ZoomableController getZoomableController();

    void setZoomTransformListener(ZoomTransformListener listener);
}
