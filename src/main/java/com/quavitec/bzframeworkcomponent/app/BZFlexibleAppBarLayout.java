/*
 * An AppBarLayout whose elevation is driven by a state-based animator built at runtime. Before API
 * 21 the call does nothing, because StateListAnimator is not available there.
 */
package com.quavitec.bzframeworkcomponent.app;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.support.design.R;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class BZFlexibleAppBarLayout extends AppBarLayout {

    public BZFlexibleAppBarLayout(Context context) {
        super(context);
    }

    public BZFlexibleAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setElevationStateListAnimator(float elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int duration = getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
            StateListAnimator stateListAnimator = new StateListAnimator();
            // StateListAnimator uses the first state set that matches, so order matters. An
            // enabled, collapsible, not-collapsed bar animates to 0; the negative id means that
            // state must be absent. Any other enabled bar animates to the given elevation. The
            // empty set matches everything else and jumps to 0 with no duration.
            int[] state = {android.R.attr.enabled, R.attr.state_collapsible, -R.attr.state_collapsed};
            stateListAnimator.addState(state, ObjectAnimator.ofFloat(this, "elevation", 0).setDuration(duration));
            stateListAnimator.addState(new int[]{android.R.attr.enabled}, ObjectAnimator.ofFloat(this, "elevation", elevation).setDuration(duration));
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(this, "elevation", 0).setDuration(0));
            setStateListAnimator(stateListAnimator);
        }
    }
}
