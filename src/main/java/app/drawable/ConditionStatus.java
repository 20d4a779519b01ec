package app.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws the one that its state wraps, with the state's tint.
 */
class ConditionStatus extends Drawable {
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    private final TintDrawableState state;
    private final Drawable drawable;

    /**
     * Without a constant state there is no wrapped drawable. Then nothing is drawn and the opacity
     * is TRANSPARENT.
     */
    ConditionStatus(TintDrawableState state, Resources resources) {
        this.state = state;
        if (state.hasConstantState()) {
            // With resources, the new drawable is built for them. Without resources, it takes its
            // own defaults.
            drawable = resources != null ? state.constantState.newDrawable(resources)
                    : state.constantState.newDrawable();
            // The state's tint is applied once, here. Later changes to the state do not reach this
            // drawable.
            drawable.setTintList(state.tintList);
            drawable.setTintMode(state.tintMode);
        } else {
            drawable = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            // Bounds are copied on every draw, so the wrapped drawable follows this one's bounds.
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
