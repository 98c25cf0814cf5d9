/*
 * Base for animated spinners. It owns a ValueAnimator that runs 0 to 1, repeats indefinitely and
 * uses a linear interpolator over 1333 ms. On every frame it calls the subclass's setProgress and
 * then invalidateSelf, which asks the Drawable.Callback to redraw. Subclasses supply drawing,
 * alpha, colour filter and reset. Sizes are computed once from the display density in the
 * constructor.
 */
package com.quavitec.bzframeworkcomponent.spinner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quavitec.bzframeworkcomponent.animfix.AnimatorStarter;

public abstract class ProgressIndicator {
    private final Context context;
    private ValueAnimator animator;
    private Drawable.Callback callback;
    protected float intrinsicWidth;
    protected float intrinsicHeight;
    protected float strokeWidth;
    protected float arrowWidth;
    private long duration;

    public ProgressIndicator(Context context) {
        this.context = context;
        // setupAnimator calls the overridable getRepeatCount, getRepeatMode and createInterpolator
        // from this constructor, before any subclass field initialisers run. Overrides must
        // therefore not read subclass fields.
        initDimensions(context);
        setupAnimator();
    }

    /**
     * Starts the animation.
     */
    public void start() {
        // reset runs first so each start begins from zeroed offsets. The stored duration is
        // applied again, then AnimatorStarter restores a zero global duration scale if needed
        // before starting.
        reset();
        setDuration(duration);
        AnimatorStarter.start(animator);
    }

    /**
     * Stops the animation.
     */
    public void stop() {
        animator.cancel();
    }

    /**
     * Returns whether the indicator is running or not.
     */
    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * Draw into the canvas.
     */
    public abstract void draw(Canvas canvas, Rect rect);

    /**
     * Set the animation progress.
     */
    public abstract void setProgress(float progress);

    /**
     * Set the alpha.
     */
    public abstract void setAlpha(int alpha);

    /**
     * Set the ColorFilter
     */
    public abstract void setColorFilter(ColorFilter colorFilter);

    /**
     * Resets the indicator
     */
    public abstract void reset();

    /**
     * Sets the callback.
     */
    public void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    /**
     * Invalidates the drawable.
     */
    protected void invalidateSelf() {
        // Passes null as the drawable. setCallback must have been called first, or this throws
        // NullPointerException.
        callback.invalidateDrawable(null);
    }

    /**
     * Initializes the dimensions.
     */
    private void initDimensions(Context el) {
        float density = el.getResources().getDisplayMetrics().density;

        // At density 2 the indicator is 112 px square, with a 5 px stroke and an arrow width of 25
        // px.
        intrinsicWidth = 56 * density;
        intrinsicHeight = 56 * density;
        strokeWidth = 2.5f * density;
        arrowWidth = 12.5f * density;
        // Default cycle length in milliseconds, which start applies to the animator through
        // setDuration.
        duration = 1333;
    }

    /**
     * Configures the animator.
     */
    private void setupAnimator() {
        // The animated value runs from 0 to 1, the range every subclass's setProgress expects.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(getRepeatCount());
        animator.setRepeatMode(getRepeatMode());
        animator.setInterpolator(createInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setProgress(progress);
                invalidateSelf();
            }
        });
    }

    protected int getRepeatCount() {
        return ValueAnimator.INFINITE;
    }

    protected int getRepeatMode() {
        return ValueAnimator.RESTART;
    }

    /**
     * Returns the interpolator to use.
     */
    @NonNull
    protected Interpolator createInterpolator() {
        return new LinearInterpolator();
    }

    /**
     * Sets the animator listener.
     */
    protected void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /**
     * Returns the arrow width.
     */
    public float getArrowWidth() {
        return arrowWidth;
    }

    /**
     * Returns the stroke width.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Returns the intrinsic width.
     */
    public float getIntrinsicWidth() {
        return intrinsicWidth;
    }

    /**
     * Returns the intrinsic Height.
     */
    public float getIntrinsicHeight() {
        return intrinsicHeight;
    }

    /**
     * Sets the duration.
     */
    public void setDuration(long dur) {
        // Stored so that start can apply it again each time.
        this.duration = dur;
        animator.setDuration(duration);
    }

    /**
     * Returns the context.
     */
    public Context getContext() {
        return context;
    }
}
