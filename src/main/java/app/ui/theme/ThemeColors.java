/*
 * Resolves Material theme attributes to color ints and composites them: blendViewColors resolves
 * two attributes from a view's theme, fades the second one's alpha by a factor, and draws it over
 * the first.
 */
package app.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {
    /**
     * Returns the resolved attribute's data, or fallback when MaterialAttributes.resolve finds
     * nothing; the defaultColor argument is the attribute looked up.
     */
    public static int resolveAttrData(Context context, int defaultColor, int fallback) {
        TypedValue value = MaterialAttributes.resolve(context, defaultColor);
        return value != null ? value.data : fallback;
    }

    public static int resolveIdentifier(Context context, int attrId, String message) {
        return MaterialAttributes.resolveOrThrow(context, attrId, message);
    }

    public static int resolveViewColor(View view, int id) {
        return MaterialAttributes.resolveOrThrow(view, id);
    }

    public static int resolveViewAttrData(View view, int defaultColor, int fallback) {
        return resolveAttrData(view.getContext(), defaultColor, fallback);
    }

    /**
     * ColorUtils.compositeColors takes the foreground first, so the alpha argument is drawn over
     * color.
     */
    public static int overlayColor(int color, int alpha) {
        return ColorUtils.compositeColors(alpha, color);
    }

    /**
     * Only the top color's alpha channel is scaled by f before compositing; for example, alpha 200
     * with f 0.5 rounds to 100.
     */
    public static int blendColorAlpha(int color, int alpha, float f) {
        return overlayColor(color, ColorUtils.setAlphaComponent(alpha, Math.round(((float) Color.alpha(alpha)) * f)));
    }

    public static int blendViewColors(View view, int overlayResId, int baseResId, float alpha) {
        return blendColorAlpha(resolveViewColor(view, overlayResId), resolveViewColor(view, baseResId), alpha);
    }
}
