/*
 * Shared interpolator instances plus float and colour linear-interpolation helpers for animations.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR;
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR;
    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR;
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    static {
        FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
        FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
        LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    }

    public static float lerp(float a, float b, float progress) {
        // Progress outside 0..1 extrapolates; e.g. lerp(10, 20, 1.5) gives 25.
        return a + (progress * (b - a));
    }

    /**
     * Maps amount from the window min..max onto a..b, pinning to a below the window and to b above
     * it; e.g. a=0, b=10, min=0.2, max=0.6, amount=0.4 gives 5. With min equal to max and amount
     * equal to both, the division is 0/0 and the result is NaN.
     */
    public static float clampedLerp(float a, float b, float min, float max, float amount) {
        if (amount < min) {
            return a;
        }
        if (amount > max) {
            return b;
        }
        return lerp(a, b, (amount - min) / (max - min));
    }

    /**
     * Interpolates each 8-bit channel of the packed ARGB int separately. For example, start=0,
     * end=100, amount=0.5 gives
     * 50.
     */
    public static int lerpArgb(int start, int end, float amount) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            // The unsigned shift keeps the alpha byte from sign-extending; masking the sum makes
            // an out-of-range amount wrap within its own byte, e.g. amount 2 from 0 to 200 gives
            // 144.
            int s = (start >>> shift) & 0xff;
            int e = (end >>> shift) & 0xff;
            result |= ((s + Math.round(amount * (e - s))) & 0xff) << shift;
        }
        return result;
    }
}
