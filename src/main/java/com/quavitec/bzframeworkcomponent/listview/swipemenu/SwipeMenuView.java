/*
 * Builds a horizontal row of tappable cells from a SwipeMenu and reports taps on them. The
 * constructor walks the menu's items in order and adds one vertical, centred cell for each item,
 * holding its icon, its title, or both. Each cell's view id is its item index. Taps arrive in
 * onClick, which passes this view, the menu and that index to the registered listener, but only
 * while the SwipeMenuLayout given through setLayout reports itself open.
 */
package com.quavitec.bzframeworkcomponent.listview.swipemenu;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitec.utils.ScreenInfo;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
    private SwipeMenu swipeMenu;

    private SwipeMenuLayout menuLayout;

    private SwipeMenuView.OnSwipeItemClickListener swipeItemClickListener;

    /**
     * Caller-supplied value; it is only stored and returned here.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SwipeMenuView(SwipeMenu menu, SwipeMenuCreator menuCreator) {
        super(menu.getContext());
        this.swipeMenu = menu;
        int i = 0;
        for(SwipeMenuItem menuItem : menu.getMenuItems()) {
            // i++ gives each item its zero-based index, which addItemView uses as the cell's id.
            addItemView(menuItem, i++);
        }
    }

    private void addItemView(SwipeMenuItem menuItem, int position) {
        // Width is the item's dp width converted to pixels; height fills the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)ScreenInfo.dpToPx(menuItem.getWidth()),
                LayoutParams.MATCH_PARENT);
        LinearLayout parent = new LinearLayout(getContext());
        // The id equals the item index so onClick can recover which item was tapped through
        // v.getId().
        parent.setId(position);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(params);
        parent.setBackgroundDrawable(menuItem.getBackground());
        parent.setOnClickListener(this);

        // The cell is attached before its children are added; an item with no icon and an empty
        // title yields an empty cell.
        addView(parent);

        if (menuItem.getIcon() != null) {
            parent.addView(createIconView(menuItem));
        }
        if (!TextUtils.isEmpty(menuItem.getTitle())) {
            parent.addView(createTextView(menuItem));
        }
    }

    private ImageView createIconView(SwipeMenuItem menuItem) {
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(menuItem.getIcon());
        return icon;
    }

    private TextView createTextView(SwipeMenuItem menuItem) {
        TextView text = new TextView(getContext());
        text.setText(menuItem.getTitle());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(menuItem.getTitleSize());
        text.setTextColor(menuItem.getTitleColor());
        return text;
    }

    @Override
    public void onClick(View v) {
        // setLayout must have been called before a tap arrives with a listener set, because
        // menuLayout is dereferenced here.
        if (swipeItemClickListener != null && menuLayout.isOpen()) {
            swipeItemClickListener.onSwipeItemClick(this, swipeMenu, v.getId());
        }
    }

    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(SwipeMenuView parent, SwipeMenu menu, int index);
    }

    public SwipeMenuView.OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return swipeItemClickListener;
    }

    public void setOnSwipeItemClickListener(SwipeMenuView.OnSwipeItemClickListener onSwipeItemClickListener) {
        this.swipeItemClickListener = onSwipeItemClickListener;
    }

    public void setLayout(SwipeMenuLayout mLayout) {
        this.menuLayout = mLayout;
    }
}
