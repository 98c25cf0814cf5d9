/*
 * ListView that measures its height against a nearly unbounded AT_MOST limit, so it sizes to all
 * of its rows instead of scrolling.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class UnSlipListView extends ListView {
    public UnSlipListView(Context context) {
        super(context);
    }

    public UnSlipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnSlipListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits
     * and its size in the rest.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使列表完整展开、不自身滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
