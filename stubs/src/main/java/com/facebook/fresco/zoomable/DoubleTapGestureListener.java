// Stand-in for the Fresco zoomable fork's DoubleTapGestureListener: a double tap zooms in about the tap, or back out.
package com.facebook.fresco.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableView view;

    public DoubleTapGestureListener(ZoomableView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ZoomableController controller = view.getZoomableController();
        if (!controller.isEnabled() || !(controller instanceof DefaultZoomableController)) return false;
        ((DefaultZoomableController) controller).toggleZoom(e.getX(), e.getY());
        return true;
    }
}
