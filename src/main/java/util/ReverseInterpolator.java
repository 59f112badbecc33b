package util;

import android.view.animation.Interpolator;

/**
 * Runs an animation backwards: maps input t to 1 - t.
 */
public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // 0 gives 1, 1 gives 0 and 0.25 gives 0.75.
        return 1f - input;
    }
}
