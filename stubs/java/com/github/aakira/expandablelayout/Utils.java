// Stand-in for com.github.aakira.expandablelayout.Utils (ExpandableLayout library): interpolators by
// the library's numbers (8 = linear, 5 = decelerate, 1 = accelerate, others accelerate-decelerate).
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {
    public static final int ACCELERATE_INTERPOLATOR = 1;
    public static final int DECELERATE_INTERPOLATOR = 5;
    public static final int LINEAR_INTERPOLATOR = 8;

    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case ACCELERATE_INTERPOLATOR:
                return new AccelerateInterpolator();
            case DECELERATE_INTERPOLATOR:
                return new DecelerateInterpolator();
            case LINEAR_INTERPOLATOR:
                return new LinearInterpolator();
            // Numbers the library maps to anticipate, bounce, overshoot and other curves fall to
            // accelerate-decelerate here.
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
