/*
 * A ListView adapter over a list of items. Subclasses supply a layout for each view type and bind
 * each item through a ViewAccessor. A new row is inflated once, given an ItemViewHolder that is
 * stored as the row's tag, and set up once. A recycled row reuses its tag. Every call to `getView`
 * binds the row's current item.
 */
package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items: rows are inflated from {@link #getItemLayout(int)} and bound
 * through a {@link ViewAccessor} kept on the row.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty. `setData(null)` also empties it rather than storing null.
     */
    private List<T> data = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int itemType = getItemViewType(position);
        ViewAccessor accessor;
        if (convertView == null) {
            // Which layout is inflated depends on the position's view type.
            convertView = LayoutInflater.from(context).inflate(getItemLayout(itemType), parent, false);
            accessor = new ItemViewHolder(convertView, null);
            convertView.setTag(accessor);
            // The hook runs with the item the row was first created for, not the items it later
            // shows.
            setupListView(item, accessor);
        } else {
            // A recycled row is expected to carry the accessor this adapter set as its tag.
            accessor = (ViewAccessor) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike.
        bindItem(item, accessor, itemType, position);
        return convertView;
    }

    /** Called once for each new row. */
    protected void setupListView(T item, ViewAccessor vh) {
    }

    protected abstract void bindItem(T item, ViewAccessor vh, int itemType, int position);

    protected abstract @LayoutRes int getItemLayout(int itemType);
}
