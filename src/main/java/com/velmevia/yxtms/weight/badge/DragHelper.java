/*
 * Stands in for a badge during a drag: it joins the badge helper's root view on touch down,
 * follows the finger in screen coordinates drawing a circle in the badge's colour at half its
 * height, then detaches on release and either dismisses or redraws the badge.
 */
package com.velmevia.yxtms.weight.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drag-to-dismiss overlay: while the badge is dragged it is drawn under the finger over the whole
 * window; released far enough from where it started it is dismissed, otherwise it goes back.
 */
public class DragHelper extends View {

    private final BadgeViewHelper helper;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dismissDistance;
    private float startX;
    private float startY;
    private float x;
    private float y;

    public DragHelper(Context context, BadgeViewHelper helper) {
        super(context);
        this.helper = helper;
        // 60 dp in pixels; at density 2 that is 120 px.
        this.dismissDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    /** Where the drag starts, in screen coordinates. */
    public void setStartPoint(float x, float y) {
        startX = this.x = x;
        startY = this.y = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewGroup root = (ViewGroup) helper.getRootView();
                // Added at most once per drag: an attached view already has a parent, and adding
                // it again would throw IllegalStateException.
                if (getParent() == null && root != null) {
                    root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getRawX();
                y = event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
                // Strictly greater: starting at (100, 100) and released at (172, 196), the
                // distance is hypot(72, 96) = 120, which at density 2 does not dismiss. With no
                // MOVE, x and y still equal the start point, so the badge stays.
                if (Math.hypot(x - startX, y - startY) > dismissDistance) {
                    helper.dismiss();
                } else {
                    helper.invalidate();
                }
                break;
            default:
                break;
        }
        // True for every action, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Touch positions are raw screen coordinates, so the view's own screen offset is
        // subtracted to get canvas coordinates.
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        paint.setColor(helper.getBackgroundColor());
        float radius = helper.getBadgeRect().height() / 2;
        canvas.drawCircle(x - origin[0], y - origin[1], radius, paint);
    }
}
