/*
 * Paints soft shadows with gradients built from three alpha levels of one shadow colour: a
 * vertical linear band for straight edges and a radial ring for rounded corners. setShadowColor
 * derives the dark, medium and light colours and sets the edge paint colour. Each draw fills the
 * shared colour and stop arrays just before building its shader. Both draw methods change the
 * RectF they are given and wrap their drawing in save and restore around the given matrix.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {
    /**
     * These arrays are static, so every instance shares them; each draw call overwrites them
     * before use.
     */
    private static final int[] linearColors;
    private static final float[] linearStops;
    private static final int[] radialColors;
    private static final float[] radialStops;

    static {
        linearColors = new int[3];
        linearStops = new float[]{0.0F, 0.5F, 1.0F};
        // Slots 1 and 2 are rewritten on each arc call from the shadow size.
        radialStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
        radialColors = new int[4];
    }

    private final Paint arcPaint;
    private int darkColor;
    private Paint clipPaint;
    private final Paint edgePaint;
    private final Paint rectPaint;
    private final Path path = new Path();
    private int mediumColor;
    private int lightColor;

    public ShadowPainter() {
        // -16777216 equals Color.BLACK, so the default shadow is black.
        this(-16777216);

    }

    public ShadowPainter(int shadowColor) {
        this.clipPaint = new Paint();
        // edgePaint must exist before setShadowColor is called, because that method sets its
        // colour.
        this.edgePaint = new Paint();
        this.setShadowColor(shadowColor);
        this.clipPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG; rectPaint below copies these settings.
        this.arcPaint = new Paint(4);
        this.arcPaint.setStyle(Paint.Style.FILL);
        this.rectPaint = new Paint(this.arcPaint);
    }

    /**
     * A negative extent skips the wedge clip and the outward inset, and reverses the colours so
     * they run from light inside to dark outside. Otherwise the wedge from the centre over the arc
     * is cut out, and the ring fades from dark at its inner edge to clear at its outer edge.
     */
    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float angle, float extent) {
        boolean lanti = extent < 0.0F;
        Path path = this.path;
        if (lanti) {
            int[] radialColors = ShadowPainter.radialColors;
            radialColors[0] = 0;
            radialColors[1] = this.lightColor;
            radialColors[2] = this.mediumColor;
            radialColors[3] = this.darkColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, angle, extent);
            path.close();
            // Grows rectF in place by shadowSize on every side, so the caller's rectangle comes
            // back enlarged.
            rectF.inset(-shadowSize, -shadowSize);
            int[] radialColors = ShadowPainter.radialColors;
            radialColors[0] = 0;
            radialColors[1] = this.darkColor;
            radialColors[2] = this.mediumColor;
            radialColors[3] = this.lightColor;
        }

        float width = rectF.width();
        float radius = width / 2.0F;
        // A zero or negative width gives no usable radius, so nothing is drawn; on the
        // positive-extent path rectF has already been enlarged by this point.
        if (radius <= 0.0F)
            return;
        // Puts the ring's inner edge at the fraction of the radius left after the shadow. For
        // example, a 40-wide arc rect grows to 60, giving radius 30; with shadowSize 10 the inner
        // stop is 1 - 10/30 ≈ 0.667 and the midpoint stop is ≈ 0.833.
        float centerStop = 1.0F - shadowSize / radius;
        final float[] radialStops = ShadowPainter.radialStops;
        radialStops[1] = centerStop;
        radialStops[2] = centerStop + (1.0F - centerStop) / 2.0F;
        RadialGradient radialShader = new RadialGradient(rectF.centerX(), rectF.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);
        Paint arcP = this.arcPaint;
        arcP.setShader(radialShader);
        canvas.save();
        canvas.concat(matrix);
        // The gradient is circular, so y is scaled by height over width to fit the rectangle's
        // proportions.
        canvas.scale(1.0F, rectF.height() / width);
        if (!lanti) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.clipPaint);
        }

        canvas.drawArc(rectF, angle, extent, true, arcP);
        canvas.restore();
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
        // Together these two steps move only the top edge up by shadowSize: top 100, bottom 120
        // and size 8 give top 92, bottom 120.
        rectF.bottom += shadowSize;
        rectF.offset(0.0F, -shadowSize);
        int[] linearColors = ShadowPainter.linearColors;
        linearColors[0] = this.lightColor;
        linearColors[1] = this.mediumColor;
        linearColors[2] = this.darkColor;
        float left = rectF.left;
        // Vertical gradient running from light at the top to dark at the bottom edge.
        LinearGradient linearShader = new LinearGradient(left, rectF.top, left, rectF.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);

        Paint paint = this.rectPaint;
        paint.setShader(linearShader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    public Paint getEdgePaint() {
        return this.edgePaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alphas are out of 255: 68 for dark, 20 for medium and 0 for light, so the light end is
        // fully transparent whatever alpha the input colour had.
        darkColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        mediumColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        lightColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        edgePaint.setColor(this.darkColor);
    }
}
