/*
 * Interpolates packed ARGB colours for Android property animations, mixing red, green and blue in
 * linear light and alpha directly; one shared instance is exposed because the evaluator keeps no
 * state.
 */
package app.animation;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator<Integer> {

    private static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    // Colour channels are blended in linear space (gamma 2.2) and converted back afterwards.
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        int endInt = endValue;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2d);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2d);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2d);
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2d);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2d);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2d);
        // Raising the mixed value to 1/2.2 undoes the linearisation; e.g. red 0 to 255 at fraction
        // 0.5 mixes to 0.5, and 0.5^(1/2.2) * 255 is about 186, not 128.
        float red = (float) Math.pow(startR + (endR - startR) * fraction, 0.45454545454545453d) * 255.0f;
        float green = (float) Math.pow(startG + (endG - startG) * fraction, 0.45454545454545453d) * 255.0f;
        float blue = (float) Math.pow(startB + fraction * (endB - startB), 0.45454545454545453d) * 255.0f;
        // Alpha is mixed without any gamma step, then shifted into the top byte.
        int alpha = Math.round((startA + (((endInt >> 24) & 0xff) / 255.0f - startA) * fraction) * 255.0f) << 24;
        int rgb = Math.round(red) << 16 | alpha | Math.round(green) << 8;
        return Math.round(blue) | rgb;
    }

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }
}
