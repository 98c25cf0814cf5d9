/*
 * An AutoLayout relative layout that applies only the bottom system-window inset and drops focus
 * from a child when the user touches elsewhere. Both inset entry points are overridden, so the
 * left, top and right insets are zeroed on either path. On each ACTION_DOWN the focused child is
 * checked before the event is dispatched, so children still receive the touch.
 */
package com.quavitec.bzframeworkcomponent.app;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.quavitec.utils.KeyboardUtils;
import com.zhy.autolayout.AutoRelativeLayout;

public class BZFlexibleCoordinatorLayout extends AutoRelativeLayout {

    public BZFlexibleCoordinatorLayout(Context context) {
        super(context);
    }

    public BZFlexibleCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BZFlexibleCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BZFlexibleCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The fields are zeroed in place, so only the bottom inset reaches super.
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(insets);
        } else {
            return insets;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is checked, so the moves and the lift of the same touch are
        // not handled again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getFocusedChild();
            if (v != null && shouldKeepFocus(v, ev)) {
                KeyboardUtils.hideKeyboard(v);
                // Making the view non-focusable keeps it from taking focus back at once. Nothing
                // in this class restores its focusability.
                v.setFocusableInTouchMode(false);
                v.setFocusable(false);
                v.clearFocus();
                if (v instanceof TextView) {
                    ((TextView) v).setCursorVisible(false);
                }
                // The layout takes the focus itself, so focus does not pass to another child.
                this.setFocusableInTouchMode(true);
                this.setFocusable(true);
                this.requestFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused child should lose the focus: always for views other than a
     * TextView, and for a TextView only when ACTION_DOWN lands outside its bounds.
     */
    private boolean shouldKeepFocus(View v, MotionEvent ev) {
        // getHitRect gives the child's bounds in this layout's coordinates, the same space as the
        // event's getX and getY, so no conversion is needed.
        if (v instanceof TextView) {
            Rect rect = new Rect();
            v.getHitRect(rect);
            return !rect.contains((int) ev.getX(), (int) ev.getY());
        }
        return true;
    }
}
