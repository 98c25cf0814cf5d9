/*
 * Multiplies by the display density, or by scaledDensity for sp so that font scale applies, and
 * rounds: 10 dp at density 1.5 gives 15 px.
 */
package com.velmevia.yxtms.weight.util;

import android.content.Context;

/**
 * dp and sp to pixels for the device's display.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
