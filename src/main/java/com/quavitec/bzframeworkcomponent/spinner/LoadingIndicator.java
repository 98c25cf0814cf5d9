/*
 * Draws four arcs spaced 90 degrees apart in one colour, which is white unless changed. Up to
 * progress 0.3 the arcs grow from the centre. From 0.3 to 0.5 arcStart advances 61.2 degrees, from
 * 0.5 to 0.7 arcEnd follows by the same amount, and after 0.7 the arcs shrink away. The repeat
 * listener stores the reached offsets, so each cycle continues where the last ended.
 */
package com.quavitec.bzframeworkcomponent.spinner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LoadingIndicator extends ProgressIndicator {

    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();
    /**
     * rotationCount runs 0, 1, 2 and is zeroed whenever the animator starts.
     */
    private final Animator.AnimatorListener repeatListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            storeOffsets();
            arcStart = arcEnd;
            rotationCount = (rotationCount + 1) % (3);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            rotationCount = 0;
        }
    };
    private float arcScale;
    private float rotationCount;
    private float groupRotation;
    private float strokeInset;
    private float arcEnd;
    private float arcStart;
    private float baseRotation;
    private float storedArcEnd;
    private float storedArcStart;
    private float storedRotation;
    private int color = Color.WHITE;
    private int alpha = 255;
    private float arcSweep;

    public LoadingIndicator(Context el) {
        super(el);
        setupPaint();
        addAnimatorListener(repeatListener);
    }

    private void setupPaint() {

        paint.setAntiAlias(true);
        paint.setStrokeWidth(getStrokeWidth());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        setSize((int) getIntrinsicWidth(), (int) getIntrinsicHeight());

    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        int saveCount = canvas.save();
        canvas.rotate(groupRotation, bounds.exactCenterX(), bounds.exactCenterY());
        RectF arcBounds = this.arcBounds;
        arcBounds.set(bounds);
        arcBounds.inset(strokeInset, strokeInset);
        // The second inset scales the circle about its centre. For a rectangle 100 px wide at
        // arcScale 0.5, 25 px come off each side, leaving 50 px.
        arcBounds.inset(arcBounds.width() * (1.0f - arcScale) / 2.0f,
                arcBounds.width() * (1.0f - arcScale) / 2.0f);
        paint.setColor(color);
        // Alpha and stroke width scale with the arcs, so at arcScale 0 nothing is visible.
        paint.setAlpha((int) (alpha * arcScale));
        paint.setStrokeWidth(getStrokeWidth() * arcScale);
        for (int i = 0; i < 4; i++) {
            canvas.drawArc(arcBounds, arcStart + (i * 90), arcSweep, false, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setProgress(float percent) {
        // The phases cover separate ranges, and values a phase does not touch keep their last
        // value. For example, arcScale stays at 1 between 0.3 and 0.7.
        if (percent <= 0.3f) {
            float mappedPercent = percent / 0.3f;
            arcScale = decelerateInterpolator.getInterpolation(mappedPercent);
        }
        if (percent <= 0.5f && percent > 0.3f) {
            float mappedPercent = (percent - 0.3f) / (0.5f - 0.3f);
            // When arcStart and arcEnd are equal at the start of a cycle, the sweep reaches -61.2
            // degrees by 0.5. arcEnd's advance in the next phase then brings it back.
            arcStart = storedArcStart + linearInterpolator.getInterpolation(mappedPercent) * 61.2f;
        }
        if (percent <= 0.7f && percent > 0.5f) {
            float mappedPercent = (percent - 0.5f) / (0.7f - 0.5f);
            arcEnd = storedArcEnd + linearInterpolator.getInterpolation(mappedPercent) * 61.2f;
        }
        if (percent > 0.7f) {
            float mappedPercent = (percent - 0.7f) / 0.3f;
            arcScale = 1 - accelerateInterpolator.getInterpolation(mappedPercent);
        }
        // When the ends are within 0.1 degree, arcSweep keeps its previous value instead of
        // collapsing to zero.
        if (Math.abs(arcEnd - arcStart) > 0.1f) {
            arcSweep = arcEnd - arcStart;
        }
        // Rotation changes only between 0.3 and 0.7. It is 360 * mappedPercent plus 0, 360 or 720
        // degrees, and each offset is a whole number of turns.
        if (percent <= 0.7f && percent > 0.3f) {
            float mappedPercent = (percent - 0.3f) / (0.7f - 0.3f);
            groupRotation = 360.0f * mappedPercent +
                    ((rotationCount / 3.0f) * 1080);
            baseRotation = storedRotation + mappedPercent * 90.0f;
        }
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

    private void setSize(int width, int height) {
        float minDimen = Math.min(width, height);

        // At density 1, with a size of 56 px and an arrowWidth of 12.5, the inset is 56 / 2.3 -
        // 12.5 ≈ 11.85 px.
        if (getArrowWidth() <= 0 || minDimen < 0) {
            strokeInset = (float) Math.ceil(getStrokeWidth() / 2.3f);
        } else {
            strokeInset = (minDimen / 2.3f - getArrowWidth());
        }
    }

    private void storeOffsets() {
        storedArcEnd = arcEnd;
        storedArcStart = arcStart;
        storedRotation = baseRotation;
    }

    /**
     * arcScale, groupRotation and rotationCount are left unchanged here, and the sweep restarts at
     * 0.1.
     */
    private void resetValues() {
        storedArcEnd = 0;
        storedArcStart = 0;
        storedRotation = 0;

        arcEnd = 0;
        arcStart = 0;
        baseRotation = 0;

        arcSweep = 0.1f;
    }
}
