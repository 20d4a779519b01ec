package theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeEnforcer {
   private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
   private static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

   /**
    * Prefers android:theme and falls back to the library theme attribute when android:theme is
    * unset.
    */
   private static int readThemeAttr(Context context, AttributeSet attrs) {
      TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
      int theme = ta.getResourceId(0, 0);
      int legacyTheme = ta.getResourceId(1, 0);
      ta.recycle();
      return theme == 0 ? legacyTheme : theme;
   }

   /**
    * Also reads defStyleAttr and defStyleRes, so the overlay may come from a default style.
    */
   private static int readMaterialOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
      int themeOverlay = ta.getResourceId(0, 0);
      ta.recycle();
      return themeOverlay;
   }

   /**
    * Returns the given context unchanged when no overlay is set or the overlay is already applied.
    */
   public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int themeOverlay = readMaterialOverlay(context, attrs, defStyleAttr, defStyleRes);
      // Skips rewrapping a context already themed with this overlay, so wrappers do not stack.
      boolean isAlreadyThemedContext = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == themeOverlay;
      if (themeOverlay != 0 && !isAlreadyThemedContext) {
         Context themedContext = new ContextThemeWrapper(context, themeOverlay);
         // the theme attribute is read from the original context
         int theme = readThemeAttr(context, attrs);
         if (theme != 0) {
            // Forced, so the view's own theme wins over overlay values for the same attributes.
            themedContext.getTheme().applyStyle(theme, true);
         }
         return themedContext;
      }

      return context;
   }
}
