/*
 * A list row made of a content view and its swipe menu. The content is laid out across the full
 * width, and the menu is laid out just past the right edge. Scrolling the row left by up to the
 * menu's width slides the menu into view. The list view drives the scrolling through `swipe`,
 * `openMenu` and `closeMenu`. The row's position is passed on to the menu so its clicks can report
 * it.
 */
package com.quavitec.bzframeworkcomponent.listview.swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row: the content view with its menu laid out to the right of it, shown by scrolling the
 * row to the left.
 */
public class SwipeMenuLayout extends FrameLayout {

    private final View contentView;
    private final SwipeMenuView menuView;
    private int position;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        menuView.setLayout(this);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is measured with no width limit, so it takes its natural width. Its height is
        // forced to the content's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // Menu width 160 on a 720-wide row: the menu spans 720–880, which is off screen until the
        // row scrolls.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    /** Moves the row by a finger's horizontal travel, within the menu's width. */
    public void swipe(int distance) {
        // Clamped to 0..menu width. With a menu 160 wide, a distance of 200 scrolls to 160 and a
        // distance of −30 scrolls to 0.
        scrollTo(Math.max(0, Math.min(menuView.getMeasuredWidth(), distance)), 0);
    }

    public boolean isOpen() {
        // Open means scrolled by at least the full menu width. The `> 0` check keeps a row with a
        // zero-width menu from counting as open.
        return getScrollX() > 0 && getScrollX() >= menuView.getMeasuredWidth();
    }

    public void openMenu() {
        scrollTo(menuView.getMeasuredWidth(), 0);
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // The menu keeps the same position, so a button click can report which row it belongs to.
        menuView.setPosition(position);
    }
}
