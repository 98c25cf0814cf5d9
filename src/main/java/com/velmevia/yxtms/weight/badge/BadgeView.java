/*
 * A RelativeLayout that draws a badge over its children at the right top and hands the drawing and
 * touch work to a BadgeViewHelper. Each touch goes to the helper first. The helper keeps drag
 * gestures on the badge and passes the rest back through handleTouchEvent to the normal
 * RelativeLayout handling.
 */
package com.velmevia.yxtms.weight.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BadgeView extends RelativeLayout implements BadgeHost {

    private BadgeViewHelper helper;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        helper = new BadgeViewHelper(this, context, attrs, BadgeViewHelper.Anchor.RightTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return helper.handleTouch(event);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Calls super directly, because calling onTouchEvent here would loop back into the helper.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the badge sits on top of them.
        helper.draw(canvas);
    }

    /**
     * 设置拖拽移除代理
     */
    public void setDragDismissDelegage(DragDismissDelegate delegage) {
        helper.setDragDismissDelegate(delegage);
    }

    public BadgeViewHelper getBadgeViewHelper() {
        return helper;
    }

}
