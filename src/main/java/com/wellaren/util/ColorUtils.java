/*
 * Picks a readable text colour for a background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils
{
    /** Black over a light colour, white over a dark one (ITU-R BT.601 brightness). */
    public static int getContrastColor(int color)
    {
        // Weighted channels scaled to 0..1; e.g. pure yellow (255, 255, 0) gives 0.886, so the
        // text is black.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
