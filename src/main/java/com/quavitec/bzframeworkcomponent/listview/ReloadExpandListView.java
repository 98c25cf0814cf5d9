/*
 * ReloadListView variant that hosts an ExpandableListView, keeps a typed reference to it, and
 * forwards group indicator, child divider and expandable adapter calls to it.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

public class ReloadExpandListView extends ReloadListView {


    public ReloadExpandListView(Context context) {
        this(context, null);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Has no initializer, so a value assigned by createAbsListView while the superclass
     * constructor runs is not reset afterward.
     */
    private ExpandableListView expandableListView;

    @Override
    protected AbsListView createAbsListView() {
        expandableListView = new ExpandableListView(getContext());
        return expandableListView;
    }

    public void setGroupIndicator(Drawable drawable) {
        expandableListView.setGroupIndicator(drawable);
    }

    public void setChildDivider(Drawable drawable) {
        expandableListView.setChildDivider(drawable);
    }

    /**
     * The only accepted adapter type; the ListAdapter overload below always throws.
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Blocks the plain-list path, so a flat adapter cannot be set on the expandable list.
        throw new UnsupportedOperationException("please set ExpandableListAdapter");
    }


    @Override
    public ExpandableListView getAbsListView() {
        return expandableListView;
    }
}
