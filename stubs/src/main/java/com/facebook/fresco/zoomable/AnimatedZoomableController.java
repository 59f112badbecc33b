// Stand-in for the Fresco zoomable fork's AnimatedZoomableController: a DefaultZoomableController whose double-tap zoom is animated.
package com.facebook.fresco.zoomable;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;

public class AnimatedZoomableController extends DefaultZoomableController {
    private final Matrix step = new Matrix();
    private final float[] from = new float[9], to = new float[9], now = new float[9];
    private ValueAnimator animator;

    public static AnimatedZoomableController newInstance() {
        return new AnimatedZoomableController();
    }

    @Override
    void moveTo(Matrix target) {
        if (animator != null) animator.cancel();
        getTransform().getValues(from);
        target.getValues(to);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            for (int i = 0; i < 9; i++) now[i] = f >= 1f ? to[i] : from[i] + (to[i] - from[i]) * f;
            step.setValues(now);
            setTransform(step);
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animator != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) animator.cancel();
        return super.onTouchEvent(event);
    }
}
