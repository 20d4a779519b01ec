package o3;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Display measures.
 */
public class DisplayUtil {

    /** The screen size of the context's display in pixels, width in x and height in y. */
    public static Point getScreenSize(Context context) {
        // Taken from the resources' DisplayMetrics, so width and height swap when the orientation
        // changes.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
