package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.support.annotation.IdRes;
import android.view.View;

/**
 * Access to a list row's views, shared by the ListView and RecyclerView adapters.
 */
public interface ViewAccessor {

    <T extends View> T getItemView();

    /**
     * Sets the text of the view with this id in the row.
     */
    void bindText(@IdRes int id, Object text);
}
