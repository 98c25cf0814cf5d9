package com.quavitec.bzframeworkcomponent.wheel.core;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views shown by a wheel, in the same style as the platform list adapters.
 */
public interface WheelAdapter {

    /**
     * Returns the count of the available items to be displayed.
     *
     * @return The count of the available items
     */
    public int getCount();

    /**
     * Returns the view for an item with the given position.
     *
     * @param position The position of the item to return
     * @param convertView The old view to reuse, if possible. Note: You should check that this
     * view is non-null and of an appropriate type before using. If it is not possible to convert
     * this view to display the correct data, this method can create a new view.
     * @param parent The parent this view will eventually be attached to
     * @return A View corresponding to the data at the specified position
     */
    View getView(int position, View convertView, ViewGroup parent);

    /**
     * Returns a dropdown view.
     *
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     * is non-null and of an appropriate type before using. If it is not possible to convert this
     * view to display the correct data, this method can create a new view.
     * @param parent The parent this view will eventually be attached to
     *
     * @return The dropdown view
     */
    View getDropDownView(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the adapter's data.
     *
     * @param observer The object that gets notified when the adapter changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has been registered with this adapter.
     *
     * @param observer The object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
