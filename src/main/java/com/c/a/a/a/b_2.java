package com.c.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * The adapter library's view holder: cached view lookups and setters that return the holder.
 */
public class b_2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public b_2(View itemView) {
        super(itemView);
    }

    /** The view with the id. */
    public View a(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /** Sets the text of the TextView with the id. */
    public b_2 a(int id, CharSequence text) {
        ((TextView) a(id)).setText(text);
        return this;
    }

    /** Sets the click listener of the view with the id. */
    public b_2 a(int id, View.OnClickListener listener) {
        a(id).setOnClickListener(listener);
        return this;
    }

    public b_2 setVisible(int id, boolean visible) {
        a(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
