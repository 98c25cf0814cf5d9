/*
 * List container whose content is a plain ListView, created by createAbsListView and styled from
 * XML in applyAttributes. Padding, divider, divider height and scrollbars are read from the
 * ReloadListView styleable and applied to the inner list; afterwards the divider setters forward
 * to that list.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quavitec.bzframeworkcomponent.R;

public class ReloadListView extends AbsReloadView {


    public ReloadListView(Context context) {
        this(context, null);
    }

    public ReloadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set in applyAttributes; the divider setters below use it, so they depend on that method
     * having run.
     */
    private ListView listView;

    private static final int SCROLLBARS_VERTICAL = 0x200;
    private static final int SCROLLBARS_HORIZONTAL = 0x100;

    @Override
    protected AbsListView createAbsListView() {
        return new ListView(getContext());
    }


    @Override
    protected void applyAttributes(AttributeSet attrs, int defStyle) {
        // Ensures the initialized listview variable exists for any future calls that use it.
        Context context = getContext();
        listView = getAbsListView();
        // Style everything else.
        TypedArray absListViewStyle =
                context.obtainStyledAttributes(attrs, R.styleable.ReloadListView);
        // Each side falls back to android:padding, which falls back to 0; with padding 8px and
        // paddingTop 2px the list gets 8, 2, 8, 8.
        final int padding = absListViewStyle.getDimensionPixelSize(
                R.styleable.ReloadListView_android_padding, 0);
        final int paddingLeft = absListViewStyle.getDimensionPixelSize(
                R.styleable.ReloadListView_android_paddingLeft, padding);
        final int paddingTop = absListViewStyle.getDimensionPixelSize(
                R.styleable.ReloadListView_android_paddingTop, padding);
        final int paddingRight = absListViewStyle.getDimensionPixelSize(
                R.styleable.ReloadListView_android_paddingRight, padding);
        final int paddingBottom = absListViewStyle.getDimensionPixelSize(
                R.styleable.ReloadListView_android_paddingBottom, padding);
        if (absListViewStyle.hasValue(R.styleable.ReloadListView_android_divider)) {
            listView.setDivider(absListViewStyle.getDrawable(R.styleable.ReloadListView_android_divider));
        }
        if (absListViewStyle.hasValue(R.styleable.ReloadListView_android_dividerHeight)) {
            // The default of 1 is never used here, because hasValue was checked first.
            listView.setDividerHeight(absListViewStyle.getDimensionPixelSize(
                    R.styleable.ReloadListView_android_dividerHeight, 1));
        }
        // Applied even when no padding attribute is set, which gives the list zero padding on
        // every side.
        listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (absListViewStyle.hasValue(R.styleable.ReloadListView_android_scrollbars)) {
            // The value is a bit flag, so vertical and horizontal can both be on at the same time.
            // The flag values of android:scrollbars: vertical 0x200, horizontal 0x100.
            int barStyle = absListViewStyle.getInt(R.styleable.ReloadListView_android_scrollbars,
                    SCROLLBARS_VERTICAL);
            listView.setVerticalScrollBarEnabled((barStyle & SCROLLBARS_VERTICAL) != 0);
            listView.setHorizontalScrollBarEnabled((barStyle & SCROLLBARS_HORIZONTAL) != 0);
        }
        // Returns the TypedArray to the system; it must not be read after this.
        absListViewStyle.recycle();
    }


    public void setDividerHeight(int height){
        listView.setDividerHeight(height);
    }

    public void setDivider(Drawable drawable){
        listView.setDivider(drawable);
    }


    /**
     * Narrows the superclass result to ListView; the subclasses override it again with their own
     * list types.
     */
    @Override
    public ListView getAbsListView() {
        return (ListView) super.getAbsListView();
    }
}
