package h3;

import android.graphics.Color;

/**
 * One line of the SAR test report: its text, its left offset in pixels, its colour and its text
 * size in sp. A text of "\n" is an empty line.
 */
public class ReportLine {
    public final String text;
    public final int left;
    public final int color;
    public final int size;

    public ReportLine(String text) {
        // Defaults: 100 px from the left, black, 10 sp.
        this(text, 100, Color.BLACK, 10);
    }

    /**
     * ReportRenderer converts size from sp to pixels with the display metrics.
     */
    public ReportLine(String text, int left, int color, int size) {
        this.text = text;
        this.left = left;
        this.color = color;
        this.size = size;
    }
}
