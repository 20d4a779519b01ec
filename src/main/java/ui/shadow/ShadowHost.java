/*
 * Surface that can turn shadows on and accept a background and padding.
 */
package ui.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowHost {
    boolean isShadowEnabled();

    void setBackground(Drawable drawable);

    void setPadding(int left, int top, int right, int bottom);
}
