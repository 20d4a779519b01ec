package h3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import java.util.List;

/**
 * Draws the report lines one under the other on a white bitmap as wide as the screen.
 */
public final class ReportRenderer {

    private ReportRenderer() {
    }

    public static Bitmap render(Context context, List<ReportLine> lines) {
        // At least 1 pixel: createBitmap throws on a zero width or height.
        int width = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float[] sizes = new float[lines.size()];
        float height = 0;
        for (int i = 0; i < lines.size(); i++) {
            sizes[i] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lines.get(i).size,
                    context.getResources().getDisplayMetrics());
            // Each row is 1.5 times its text size: 10 sp at a scaled density of 3 is 30 px, a 45
            // px row.
            height += sizes[i] * 1.5f;
        }
        // An empty list gives height 0, raised to 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, (int) Math.ceil(height)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float y = 0;
        for (int i = 0; i < lines.size(); i++) {
            ReportLine line = lines.get(i);
            y += sizes[i] * 1.5f;
            paint.setColor(line.color);
            paint.setTextSize(sizes[i]);
            // The baseline sits 0.4 of the size above the row's bottom; a "\n" line draws nothing
            // but keeps its row.
            canvas.drawText(line.text.replace("\n", ""), line.left, y - sizes[i] * 0.4f, paint);
        }
        return bitmap;
    }
}
