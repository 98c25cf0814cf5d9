/*
 * A ListView whose rows can be dragged left to reveal a button menu. `setAdapter` wraps the given
 * adapter so that each row becomes a SwipeMenuLayout whose menu is built by the SwipeMenuCreator.
 * `onTouchEvent` tracks one touched row from finger down to finger up. It takes over horizontal
 * drags, and on release it snaps the row open or shut. At most one row is remembered as open.
 * Touching another row, or a button click the listener agrees to, closes it.
 */
package com.quavitec.bzframeworkcomponent.listview.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows reveal a menu of buttons when swiped to the left.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /**
     * Positions listed here are never swiped. `setItemUnableSwipe` replaces the whole set.
     */
    private final Set<Integer> unableSwipe = new HashSet<>();
    /**
     * The system's touch slop: horizontal travel below this does not start a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The swipeable row under the finger at ACTION_DOWN, or null if there is none.
     */
    private SwipeMenuLayout touchedLayout;
    /**
     * The row that was left open after the last swipe, or null.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnMenuItemClickListener {
        /** @return true to close the menu */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    /** Rows at these positions cannot be swiped. */
    public void setItemUnableSwipe(int... positions) {
        unableSwipe.clear();
        for (int position : positions) unableSwipe.add(position);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so every row the list gets is a SwipeMenuLayout.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // If the touch is not on a row, pointToPosition gives −1, so getChildAt gets an
                // out-of-range index and returns null. `touchedLayout` then ends up null.
                View row = getChildAt(position - getFirstVisiblePosition());
                touchedLayout = row instanceof SwipeMenuLayout && !unableSwipe.contains(position) ? (SwipeMenuLayout) row : null;
                // Touching anywhere but the open row closes that row before the gesture goes on.
                if (openLayout != null && openLayout != touchedLayout) {
                    openLayout.closeMenu();
                    openLayout = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which is the direction that opens the
                // menu.
                float dx = downX - ev.getX();
                // A swipe starts once, when horizontal travel passes the slop and is larger than
                // vertical travel. For example, with a slop of 16, a move of 30 left and 10 down
                // starts a swipe, but a move of 30 left and 40 down stays a scroll.
                if (!swiping && touchedLayout != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (swipeListener != null) swipeListener.onSwipeStart(touchedLayout.getPosition());
                }
                if (swiping) {
                    // An open row starts from its full menu width. With a menu 160 wide and the
                    // finger 50 to the right, dx is −50 and the row scrolls to 110.
                    touchedLayout.swipe((int) dx + (touchedLayout == openLayout ? touchedLayout.getMenuView().getMeasuredWidth() : 0));
                    // The event is consumed, so the ListView does not scroll or click during a
                    // swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half of the menu the row stays open, otherwise it closes.
                    if (touchedLayout.getScrollX() * 2 > touchedLayout.getMenuView().getMeasuredWidth()) {
                        touchedLayout.openMenu();
                        openLayout = touchedLayout;
                    } else {
                        touchedLayout.closeMenu();
                        openLayout = null;
                    }
                    if (swipeListener != null) swipeListener.onSwipeEnd(touchedLayout.getPosition());
                    return true;
                }
                break;
            default:
                break;
        }
        // Events outside a swipe go to ListView for normal scrolling and item clicks.
        return super.onTouchEvent(ev);
    }

    /** Wraps each of the adapter's rows with its swipe menu. */
    private class MenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled row may have been open for another position, so it is shut first. The
            // wrapped adapter then rebinds the old content view in place.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.closeMenu();
                adapter.getView(position, layout.getContentView(), parent);
            } else {
                // A menu is created only for a new row, using the view type of the position that
                // creates it. A recycled row keeps its menu.
                SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
                if (menuCreator != null) menuCreator.create(menu);
                SwipeMenuView menuView = new SwipeMenuView(menu, menuCreator);
                menuView.setOnSwipeItemClickListener(this);
                layout = new SwipeMenuLayout(adapter.getView(position, null, parent), menuView);
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
            // With no listener the menu always closes. Otherwise it closes only when the listener
            // returns true.
            boolean close = menuItemClickListener == null
                    || menuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
            // Only the remembered open row is closed.
            if (close && openLayout != null) {
                openLayout.closeMenu();
                openLayout = null;
            }
        }

        /**
         * Every other adapter call is passed to the wrapped adapter unchanged.
         */
        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
