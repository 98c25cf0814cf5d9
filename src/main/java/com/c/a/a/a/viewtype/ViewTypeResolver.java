/*
 * Resolves an item's view type from a list position and hands non-null items to resolveViewType.
 */
package com.c.a.a.a.viewtype;

import android.util.SparseIntArray;

import java.util.List;

public abstract class ViewTypeResolver<T> {

    private final SparseIntArray viewTypes = new SparseIntArray();

    public final int getItemViewType(List<T> data, int position) {
        final T dataItem = data.get(position);
        // Null entries return -255 and never reach resolveViewType.
        return (dataItem != null) ? resolveViewType(dataItem) : -255;
    }

    public final int getCachedViewType(int type) {
        // Types absent from viewTypes yield -404.
        return viewTypes.get(type, -404);
    }

    @SuppressWarnings("WeakerAccess")
    protected abstract int resolveViewType(T data);
}
