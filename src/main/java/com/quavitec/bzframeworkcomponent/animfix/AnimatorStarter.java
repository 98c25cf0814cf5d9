/*
 * A null animator is ignored; otherwise the scale check runs before every start, so the scale is
 * reset again if it was set back to 0 between starts.
 */
package com.quavitec.bzframeworkcomponent.animfix;

import android.animation.ValueAnimator;
import android.os.Build;

import com.quavitec.utils.ReflectUtils;

/**
 * Starts value animators, first resetting the global animator duration scale to 1 when
 * animators are disabled.
 */
public class AnimatorStarter {

    public static void start(ValueAnimator animator) {
        if (animator != null) {
            ensureAnimatorsEnabled();
            animator.start();
        }
    }

    private static void ensureAnimatorsEnabled() {
        if (!areAnimatorsEnabled()) {
            resetDurationScale();
        }
    }

    private static void resetDurationScale() {
        ReflectUtils.setField(null, ValueAnimator.class,
                "sDurationScale", 1);
    }

    private static boolean areAnimatorsEnabled() {
        // From API 26 the public areAnimatorsEnabled check is used; on older versions the private
        // sDurationScale field is read, and a value of 0 counts as disabled.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                ValueAnimator.areAnimatorsEnabled() :
                ReflectUtils.getFloatField(null, ValueAnimator.class, "sDurationScale") != 0;
    }
}
