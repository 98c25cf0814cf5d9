/*
 * Reads android:maxHeight once at construction and clamps the measured height to it after each
 * normal measure pass. All three constructors lead into the three-argument one, so readAttributes
 * runs for each of them.
 */
package com.quavitec.bzframeworkcomponent.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * {@link RecyclerView} whose measured height is capped by {@code android:maxHeight}.
 */
public class RecyclerViewCompat extends RecyclerView {

    private int maxHeight;

    public RecyclerViewCompat(Context context) {
        this(context, null);
    }


    public RecyclerViewCompat(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RecyclerViewCompat(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // -1 marks the attribute as absent and turns the cap off.
        maxHeight = a.getDimensionPixelSize(0,-1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (maxHeight != -1){
            int height = getMeasuredHeight();
            // The cap only shrinks: a measured height of 800 with maxHeight 500 gives 500, and 300
            // stays 300. Width is kept as measured.
            setMeasuredDimension(getMeasuredWidth(), Math.min(height, maxHeight));
        }
    }
}
