/*
 * ReloadListView variant whose inner list is a SwipeMenuListView, with setters that forward swipe
 * menu creation, menu clicks, swipe events and per-item swipe blocking to it.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.quavitec.bzframeworkcomponent.listview.swipemenu.SwipeMenuCreator;
import com.quavitec.bzframeworkcomponent.listview.swipemenu.SwipeMenuListView;

public class ReloadSwipeListView extends ReloadListView {

    public ReloadSwipeListView(Context context) {
        this(context, null);
    }

    public ReloadSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assigned in createAbsListView; because it has no initializer, it keeps a value set there
     * during the superclass constructor.
     */
    private SwipeMenuListView swipeListView;

    @Override
    protected AbsListView createAbsListView() {
        swipeListView = new SwipeMenuListView(getContext());
        return swipeListView;
    }

    /**
     * Returns the superclass's list cast to SwipeMenuListView, the instance that createAbsListView
     * made.
     */
    @Override
    public SwipeMenuListView getAbsListView() {
        return (SwipeMenuListView) super.getAbsListView();
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
        swipeListView.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        swipeListView.setMenuCreator(menuCreator);
    }

    public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener onSwipeListener) {
        swipeListView.setOnSwipeListener(onSwipeListener);
    }

    /**
     * 设置某个item无法滑动
     */
    public void setItemUnableSwipe(int... positions) {
        // Positions are passed on as given; a call with no arguments passes an empty array.
        swipeListView.setItemUnableSwipe(positions);
    }
}
