/*
 * Wraps a ProgressIndicator as an animatable Drawable. Drawing, alpha, colour filter and
 * start/stop calls go straight to the indicator. The indicator's invalidations come back through a
 * private callback that invalidates this drawable, so the host redraws on every animator frame.
 */
package com.quavitec.bzframeworkcomponent.spinner;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class IndicatorDrawable extends Drawable implements Animatable {

    private ProgressIndicator indicator;

    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }
    };

    public IndicatorDrawable(ProgressIndicator indicator) {
        this.indicator = indicator;
        // The callback must be set before the indicator animates, because its invalidateSelf calls
        // the callback without a null check.
        this.indicator.setCallback(callback);
    }

    @Override
    public void draw(Canvas canvas) {
        indicator.draw(canvas, getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        indicator.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        indicator.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        indicator.start();
    }

    @Override
    public void stop() {
        indicator.stop();
    }

    @Override
    public boolean isRunning() {
        return indicator.isRunning();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (indicator.getIntrinsicHeight() + 1);
    }

    @Override
    public int getIntrinsicWidth() {
        // Adding 1 before the int cast rounds a fractional size up, so 74.48 px becomes 75. A
        // whole size such as 112 gains one pixel.
        return (int) (indicator.getIntrinsicWidth() + 1);
    }
}
