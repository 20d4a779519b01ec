/*
 * Tints a color by elevation when the theme enables elevation overlays. The constructor reads the
 * enable flag, overlay color, surface color and density once. applyOverlay blends only when
 * overlays are on and the base color, forced opaque, equals the surface color.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.ui.theme.ThemeColors;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {
    private final boolean overlayEnabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlay(Context context) {
        this.overlayEnabled = MaterialAttributes.resolveBoolean(context,
                R.attr.elevationOverlayEnabled, false);
        this.overlayColor = ThemeColors.resolveAttrData(context,
                R.attr.elevationOverlayColor, 0);
        this.surfaceColor = ThemeColors.resolveAttrData(context,
                R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        if (displayDensity <= 0.0f || elevation <= 0.0f) {
            return 0.0f;
        }
        // Elevation is divided by density first. For density 2 and elevation 2, log1p(1) is about
        // 0.693; times 4.5 plus 2 gives about 5.12, so alpha is about 0.051. The min caps alpha at
        // 1.0.
        return Math.min(((float) Math.log1p(elevation / displayDensity) * 4.5f + 2.0f) / 100.0f, 1.0f);
    }

    public int compositeOverlay(int baseColor, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        int originalAlpha = Color.alpha(baseColor);
        int opaqueBase = ColorUtils.setAlphaComponent(baseColor, 255);
        int blended = ThemeColors.blendColorAlpha(opaqueBase, overlayColor, alpha);
        // Blending runs on the opaque base, then the base's own alpha is put back, so a
        // translucent surface keeps its transparency.
        return ColorUtils.setAlphaComponent(blended, originalAlpha);
    }

    public int applyOverlay(int baseColor, float elevation) {
        if (overlayEnabled && isSurfaceColor(baseColor)) {
            return compositeOverlay(baseColor, elevation);
        }
        return baseColor;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }
}
