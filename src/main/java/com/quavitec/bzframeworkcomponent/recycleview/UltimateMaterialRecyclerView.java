/*
 * Replaces the base refresh recycler's layout with one wrapped in a CompatPtrFrame, so the frame
 * drives pull-to-refresh in place of a SwipeRefreshLayout. initViews inflates that layout and
 * wires up the list, scrollbars, padding, floating button and empty view, then adds the vertical
 * divider. Refresh state lives in the inherited refreshing flag. onRefresh sets it when the frame
 * fires, finishRefreshing clears it and stops the frame, and setRefreshingFlag sends both
 * directions to the frame.
 */
package com.quavitec.bzframeworkcomponent.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;
import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkcomponent.listview.CompatPtrFrame;
import com.quavitec.bzframeworkcomponent.listview.RefreshListener;

import java.lang.reflect.Field;

public class UltimateMaterialRecyclerView extends UltimateRefreshRecyclerView implements RefreshListener {

    private CompatPtrFrame ptrFrame;

    private final int scrollbarsVertical = 1;

    private final int scrollbarsHorizontal = 2;

    public UltimateMaterialRecyclerView(Context context) {
        super(context);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This overrides the parent version without calling it, so the divider is added explicitly at
     * the end.
     */
    @Override
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root, so the layout's views become children of this view.
        View view = inflater.inflate(R.layout.lay_material_recyclerview, this);
        ptrFrame = (CompatPtrFrame) findViewById(R.id.store_house_ptr_frame);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ultimate_list);
        setScrollbars();
        // With no swipe layout, the inherited setRefreshListener has no effect for this class;
        // listeners are registered through setOnRefreshListener instead.
        mSwipeRefreshLayout = null;
        if (mRecyclerView != null) {
            mRecyclerView.setClipToPadding(mClipToPadding);
            // The single padding value is applied to all four sides unless mPadding holds the
            // -1.1f marker, in which case the per-side values apply.
            if (mPadding != -1.1f) {
                mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }
        }

        defaultFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.defaultFloatingActionButton);
        setDefaultScrollListener();

        mEmpty = (ViewStub) view.findViewById(R.id.emptyview);
        // The empty-view layout is inflated only when one was configured (mEmptyId non-zero), and
        // the inflated view is kept in mEmptyView.
        if (mEmptyId != 0) {
            mEmpty.setLayoutResource(mEmptyId);
            mEmptyView = mEmpty.inflate();
            mEmpty.setVisibility(View.GONE);
        }

        mFloatingButtonViewStub = (ViewStub) view.findViewById(R.id.floatingActionViewStub);
        // The floating-button stub gets its layout here but is not inflated.
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        // This goes through the overridden addItemDecoration, so the divider is also recorded in
        // the parent's decoration list.
        addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void setScrollbars() {
        try {
            // The style lives in a private library field, so it is read by reflection. A value of
            // 1 enables vertical scrollbars and 2 enables horizontal ones; any other value leaves
            // both unchanged.
            Field field = UltimateRecyclerView.class.getDeclaredField("mScrollbarsStyle");
            field.setAccessible(true);
            int vertical_ll = field.getInt(this);
            switch (vertical_ll) {
                // vertical scrollbars
                case 1:
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                    break;
                // horizontal scrollbars
                case 2:
                    mRecyclerView.setHorizontalScrollBarEnabled(true);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // A missing or inaccessible field is only logged, and the scrollbar settings stay as
            // they were.
            e.printStackTrace();
        }
    }

    /**
     * Both the caller's listener and this view are registered, so onRefresh here sets the
     * refreshing flag alongside the caller's callback.
     */
    public void setOnRefreshListener(RefreshListener canRefresh) {
        ptrFrame.addRefreshListener(canRefresh);
        ptrFrame.addRefreshListener(this);
    }

    public void finishRefreshing() {
        // The flag is cleared first, then the frame's refresh indicator is finished.
        refreshing = false;
        ptrFrame.finishRefreshing();
    }

    /**
     * Starts the frame's refresh at once, or finishes a running one.
     */
    @Override
    public void setRefreshingFlag(boolean refreshing) {
        if (refreshing) {
            ptrFrame.autoRefresh(true);
        } else {
            finishRefreshing();
        }
    }

    @Override
    public void setRefreshEnable(boolean refreshEnabled) {
        // Stores the flag in the parent, where it gates setRefreshListener, and also enables or
        // disables pulling on the frame.
        super.setRefreshEnable(refreshEnabled);
        ptrFrame.setRefreshEnable(refreshEnabled);
    }

    @Override
    public void onRefresh() {
        refreshing = true;
    }
}
