package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * A pull-to-refresh frame around the AbsListView its subclass creates.
 */
public abstract class AbsReloadView extends CompatPtrFrame {

    private final AbsListView absListView;

    public AbsReloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Called from the constructor, so the subclass's own fields are not yet initialised when
        // createAbsListView runs.
        absListView = createAbsListView();
        absListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(absListView);
        // The frame takes its header and content from its children here; inflation calls it
        // again, which finds both set.
        onFinishInflate();
        // Attributes are applied after the list is added, so applyAttributes can reach it through
        // getAbsListView.
        applyAttributes(attrs, defStyle);
    }

    protected abstract AbsListView createAbsListView();

    protected abstract void applyAttributes(AttributeSet attrs, int defStyle);

    public AbsListView getAbsListView() {
        return absListView;
    }

    public void setAdapter(ListAdapter adapter) {
        absListView.setAdapter(adapter);
    }
}
