/*
 * Derives translucent variants of an ARGB color. withAlpha replaces only the alpha channel, and
 * stateColor maps a state code to one of these variants.
 */
package com.quavitec.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

public final class ColorUtils extends Color {

    public static int withAlpha(@ColorInt final int color, @IntRange(from = 0x0, to = 0xFF) int alpha) {
        // The given alpha is clamped to 0..255.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        return Color.argb(alpha, red(color), Color.green(color), Color.blue(color));
    }

    public static int stateColor(@ColorInt final int color, int colorState) {
        switch (colorState) {

            // Codes 0 and 3 keep the color, and any code outside 0..3 throws.
            case 0:
            case 3:
                return color;

            case 1:
                // For example, 0xFFFF0000 becomes 0x55FF0000, since 85 is 0x55. Code 2 uses alpha
                // 90 instead.
                return ColorUtils.withAlpha(color, 85);
            case 2:
                return ColorUtils.withAlpha(color, 90);

            default:
                throw new IllegalArgumentException("Please check ColorState.");
        }
    }
}
