/*
 * Lists the View methods a badge helper calls on the view that carries it, plus handleTouchEvent,
 * which is the host's own touch handling.
 */
package com.velmevia.yxtms.weight.badge;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public interface BadgeHost {
    Context getContext();

    int getWidth();

    int getHeight();

    void postInvalidate();

    ViewParent getParent();

    View getRootView();

    boolean getGlobalVisibleRect(Rect r);

    boolean handleTouchEvent(MotionEvent event);
}
