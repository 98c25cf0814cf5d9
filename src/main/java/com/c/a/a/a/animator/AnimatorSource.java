/*
 * Contract for supplying the animators to run on a given view.
 */
package com.c.a.a.a.animator;

import android.animation.Animator;
import android.view.View;

public interface AnimatorSource {

    Animator[] createAnimators(View view);
}
