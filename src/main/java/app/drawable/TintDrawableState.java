/*
 * Shared constant state for tint-wrapping drawables. It holds the wrapped drawable's ConstantState
 * together with a tint list and a tint mode, and builds new wrapper drawables from it. On API 21
 * and later it builds ConditionStatusApi21; before that it builds ConditionStatus.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

final class TintDrawableState extends Drawable.ConstantState {
    int changingConfigurations;
    Drawable.ConstantState constantState;
    ColorStateList tintList = null;

    PorterDuff.Mode tintMode = ConditionStatus.DEFAULT_TINT_MODE;

    boolean hasConstantState() {
        return this.constantState != null;
    }

    /**
     * A null source keeps the defaults: no wrapped state, no tint list, and ConditionStatus's
     * default mode.
     */
    TintDrawableState(TintDrawableState drawableState) {
        if (drawableState != null) {
            this.changingConfigurations = drawableState.changingConfigurations;
            this.constantState = drawableState.constantState;
            this.tintList = drawableState.tintList;
            this.tintMode = drawableState.tintMode;
        }
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources resources) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new ConditionStatusApi21(this, resources);
        }
        return new ConditionStatus(this, resources);
    }

    @Override
    public int getChangingConfigurations() {
        // ORs this state's own flags with those of the wrapped state, if there is one; for example
        // 0x1 and 0x4 give 0x5.
        int configs = this.changingConfigurations;
        Drawable.ConstantState constantState2 = this.constantState;
        return configs | (constantState2 != null ? constantState2.getChangingConfigurations() : 0);
    }
}
