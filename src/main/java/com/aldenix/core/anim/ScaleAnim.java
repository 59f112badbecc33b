/*
 * Scales a view up to twice its size with start and back to normal size with stop, animating
 * scaleX and scaleY together over 150 ms with an ease-in-ease-out curve. Each call builds a fresh
 * AnimatorSet whose animators have only a target value, so each one begins from the view's current
 * scale. Calling stop midway through start therefore shrinks from wherever the view has reached.
 */
package com.aldenix.core.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleAnim {
    private View view = null;

    public ScaleAnim(View view){
        this.view = view;
    }

    public void start() {
        AnimatorSet scaleXY = new AnimatorSet();
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 2f);
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 2f);


        scaleXY.setDuration(150);
        scaleXY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleXY.playTogether(animY, animX);
        scaleXY.start();

    }

    public void stop(){
        AnimatorSet scaleXY = new AnimatorSet();

        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 1f);

        scaleXY.setDuration(150);
        scaleXY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleXY.playTogether(animY, animX);
        scaleXY.start();
    }
}
