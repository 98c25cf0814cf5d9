/*
 * Draws a spinner of three arcs in one colour, at full, two-thirds and one-third alpha, all
 * starting at trimEnd and drawn over each other. Over each animator cycle, the first half advances
 * trimStart by up to 288 degrees and widens the arcs. The second half advances trimEnd by the same
 * amount and collapses the arcs one by one. At each repeat the listener stores the reached offsets
 * as the base for the next cycle, so the spinner keeps going forward instead of snapping back.
 */
package com.quavitec.bzframeworkcomponent.spinner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quavitec.bzframeworkcomponent.R;

public class DownloadIndicator extends ProgressIndicator {

    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator trimInterpolator = new FastOutSlowInInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();
    /**
     * rotationCount counts cycles modulo 5 for the rotation offset in setProgress.
     * onAnimationStart zeroes it each time start runs the animator.
     */
    private final Animator.AnimatorListener repeatListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            storeOffsets();
            trimStart = trimEnd;
            rotationCount = (rotationCount + 1) % (5);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            rotationCount = 0;
        }
    };

    private float rotationCount;
    private float groupRotation;

    private float strokeInset;

    private float arcSweepA;
    private float arcSweepB;
    private float arcSweepC;

    private float trimStart;
    private float trimEnd;

    private float baseRotation;

    private float storedTrimEnd;
    private float storedTrimStart;
    private float storedRotation;

    private int baseColor;
    private int lowAlphaColor;
    private int midAlphaColor;
    private int alpha = 255;

    public DownloadIndicator(Context el) {
        super(el);
        setupPaint();
        addAnimatorListener(repeatListener);
    }

    private void setupPaint() {

        // Reads colorPrimary from the context's theme. If the attribute is not set, the fallback
        // is a random ARGB colour, alpha included.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int color = a.getColor(0,
                Color.argb((int) (Math.random() * 255), (int) (Math.random() * 255),
                        (int) (Math.random() * 255),
                        (int) (Math.random() * 255)));
        a.recycle();

        setBaseColor(color);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(getStrokeWidth());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        setSize((int) getIntrinsicWidth(), (int) getIntrinsicHeight());

    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        int saveCount = canvas.save();
        // Rotating the canvas around the bounds centre turns all three arcs together. The save and
        // restoreToCount pair undoes the rotation for whatever draws next.
        canvas.rotate(groupRotation, bounds.exactCenterX(), bounds.exactCenterY());
        RectF arcBounds = this.arcBounds;
        arcBounds.set(bounds);
        arcBounds.inset(strokeInset, strokeInset);
        paint.setColor(lowAlphaColor);
        // The colour's own alpha is scaled by the drawable alpha. For example, with the low shade
        // at 85 and setAlpha(128), the paint gets 85 * 128 / 255 = 42.
        paint.setAlpha(Color.alpha(lowAlphaColor) * alpha / 255);
        // The faintest arc is drawn first and the full-colour arc last, so the strongest colour
        // ends on top where they overlap.
        canvas.drawArc(arcBounds, trimEnd, arcSweepA, false, paint);
        paint.setColor(midAlphaColor);
        paint.setAlpha(Color.alpha(midAlphaColor) * alpha / 255);
        canvas.drawArc(arcBounds, trimEnd, arcSweepB, false, paint);
        paint.setColor(baseColor);
        paint.setAlpha(Color.alpha(baseColor) * alpha / 255);
        canvas.drawArc(arcBounds, trimEnd, arcSweepC, false, paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setProgress(float percent) {
        // In the first half, percent 0 to 0.5 maps to 0 to 1, and trimStart moves along the
        // FastOutSlowIn curve while trimEnd stays put.
        if (percent <= 0.5f) {
            float progress = percent / 0.5f;
            trimStart = storedTrimStart + trimInterpolator.getInterpolation(progress) * 288.0f;

            // A span of 0.1 degree or less is replaced by +0.1 so the arcs never reach zero
            // length. Larger spans keep their sign.
            float trimSize = Math.abs(trimEnd - trimStart) > 0.1f ? (trimEnd - trimStart) : 0.1f;
            float percentProgress = Math.abs(trimSize) / 288.0f;
            // For x = 0.5, decelerate gives 0.75 and accelerate gives 0.25, so extraSize is 0.25
            // and extraSize2 is -0.25. With trimSize = -144 the sweeps come out at 180, 126 and
            // 67.5 degrees.
            float extraSize = (decelerateInterpolator.getInterpolation(percentProgress) - linearInterpolator.getInterpolation(percentProgress));
            float extraSize2 = (accelerateInterpolator.getInterpolation(percentProgress) - linearInterpolator.getInterpolation(percentProgress));
            arcSweepA = -trimSize * (1 + extraSize);
            arcSweepB = -trimSize * 0.875f;
            arcSweepC = -trimSize * 0.625f * (1 + extraSize2);
        }
        if (percent > 0.5f) {
            float progress = (percent - 0.5f) / 0.5f;
            trimEnd = storedTrimEnd + trimInterpolator.getInterpolation(progress) * 288.0f;

            float trimSize = Math.abs(trimEnd - trimStart) > 0.1f ? (trimEnd - trimStart) : 0.1f;
            float percentProgress = Math.abs(trimSize) / 288.0f;
            // The thresholds are the mid and full arcs' fractions of 288: 0.875 * 288 = 252 and
            // 0.625 * 288 = 180. Above 252 the faint arc follows the span while the others hold at
            // 252 and 180. Below each threshold one more arc drops to 0.1 and the next arc follows
            // the span.
            if (percentProgress > 0.875f) {
                arcSweepA = -trimSize;
                arcSweepB = 252;
                arcSweepC = 180;
            } else if (percentProgress > 0.625f) {
                arcSweepA = 0.1f;
                arcSweepB = -trimSize;
                arcSweepC = 180;
            } else {
                arcSweepA = 0.1f;
                arcSweepB = 0.1f;
                arcSweepC = -trimSize;
            }
        }

        // rotationCount 0 to 4 adds 0, 216, 432, 648 or 864 degrees. Since 216 * percent reaches
        // 216 at the end, each cycle starts where the last ended. After five cycles the total is
        // 1080, three full turns, and the count wraps without a jump.
        groupRotation = 216.0f * percent + ((rotationCount / 5.0f) * 1080);
        baseRotation = storedRotation + percent * 90.0f;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public void reset() {
        resetValues();
    }

    public void setBaseColor(int baseColor) {
        this.lowAlphaColor = withLowAlpha(baseColor);
        this.midAlphaColor = withMidAlpha(baseColor);
        this.baseColor = baseColor;
    }

    public void setSize(int width, int height) {
        float minDimen = Math.min(width, height);

        // With density 1, a size of 56 px and an arrowWidth of 12.5, the inset is 56 / 2.2 - 12.5
        // ≈ 12.95 px.
        if (getArrowWidth() <= 0 || minDimen < 0) {
            strokeInset = (float) Math.ceil(getStrokeWidth() / 2.2f);
        } else {
            strokeInset = (minDimen / 2.2f - getArrowWidth());
        }
    }

    private void storeOffsets() {
        storedTrimEnd = trimEnd;
        storedTrimStart = trimStart;
        storedRotation = baseRotation;
    }

    private void resetValues() {
        storedTrimEnd = 0;
        storedTrimStart = 0;
        storedRotation = 0;

        trimEnd = 0;
        trimStart = 0;
        baseRotation = 0;

        arcSweepA = 0.1f;
        arcSweepB = 0.1f;
        arcSweepC = 0.1f;
    }

    private int withLowAlpha(int color) {
        // Masking after the shift yields the alpha byte as 0 to 255 despite the signed shift. 255
        // / 3 gives 85, and the colour channels are reassembled unchanged.
        int a = (color >> 24 & 0xFF) / 3;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        a = a << 24;
        r = r << 16;
        g = g << 8;
        return a | r | g | b;
    }

    private int withMidAlpha(int color) {
        int a = (color >> 24 & 0xFF) * 2 / 3;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        a = a << 24;
        r = r << 16;
        g = g << 8;
        return a | r | g | b;
    }
}
