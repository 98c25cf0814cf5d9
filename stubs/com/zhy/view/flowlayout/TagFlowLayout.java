// Stand-in for the flow-layout library's tag layout: one wrapped view per adapter item; a tap on a
// tag is reported with its position and leaves only that tag selected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    private OnTagClickListener tagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            addView(tag);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This always leaves exactly one tag selected; the library's follows
                    // max_select, and a second tap unselects.
                    for (int k = 0; k < getChildCount(); k++) getChildAt(k).setSelected(getChildAt(k) == tag);
                    if (tagClickListener != null) tagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                }
            });
        }
    }
}
