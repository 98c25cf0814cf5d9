/*
 * ReloadStickyHeaderListView variant whose sticky list is an ExpandableStickyListHeadersListView;
 * it exposes the list with that type and adds a setter for its animation executor.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReloadExpandStickyHeaderListView extends ReloadStickyHeaderListView {
    public ReloadExpandStickyHeaderListView(Context context) {
        this(context, null);
    }

    public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assigned by createStickyListView while the superclass constructor runs; because it has no
     * initializer, it keeps that value when this constructor continues.
     */
    private ExpandableStickyListHeadersListView expandableStickyListView;


    @Override
    protected StickyListHeadersListView createStickyListView() {
        expandableStickyListView = new ExpandableStickyListHeadersListView(getContext());
        return expandableStickyListView;
    }


    @Override
    public ExpandableStickyListHeadersListView getStickyHeaderListView() {
        return expandableStickyListView;
    }

    /**
     * Forwards to the list, which already exists by the time any constructor returns.
     */
    public void setAnimExecutor(ExpandableStickyListHeadersListView.IAnimationExecutor executor){
        expandableStickyListView.setAnimExecutor(executor);
    }
}
