/*
 * Wraps a list row's view for binding: child views are looked up by id once and kept in a
 * SparseArray, and small helpers set text, text color, bitmaps, visibility, click listeners and
 * images loaded through ImageLoader. Each ById method resolves the child with getView and forwards
 * it to its View-taking twin.
 */
package com.quavitec.bzframeworkcomponent.recycleview.adapter;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.ViewAccessor;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.utils.ObjectConverter;

public class ItemViewHolder extends UltimateRecyclerviewViewHolder implements ViewAccessor {

    /**
     * Child cache keyed by id; it stays valid for the holder's life since itemView never changes.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final RecyclerView.Adapter adapter;

    public ItemViewHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * A lookup that finds nothing stores null, which the next call treats as a miss, so a missing
     * id is searched again each time. The cast is unchecked, so asking for the wrong view class
     * fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getItemView() {
        return (T) itemView;
    }

    @Override
    public void bindText(@IdRes int id, Object text) {
        setText(getView(id), text);
    }

    /**
     * Views that are not TextViews are ignored; the value passes through ObjectConverter.toStr
     * first.
     */
    public void setText(View v, Object text) {
        if (v instanceof TextView) {
            ((TextView) v).setText(ObjectConverter.toStr(text));
        }
    }

    public void setTextColorById(@IdRes int id, @ColorInt int textColor) {
        setTextColor(getView(id), textColor);
    }

    /**
     * Unlike setText this casts without checking, so v must be a TextView.
     */
    public void setTextColor(View v, @ColorInt int textColor) {
        ((TextView) v).setTextColor(textColor);
    }

    public void setImageBitmapById(@IdRes int id, Bitmap bitmap) {
        setImageBitmap(getView(id), bitmap);
    }

    /**
     * Casts without checking, so v must be an ImageView.
     */
    public void setImageBitmap(View v, Bitmap bitmap) {
        ((ImageView) v).setImageBitmap(bitmap);
    }

    public void setVisibilityById(@IdRes int id, int visibility) {
        setVisibility(getView(id), visibility);
    }

    public void setVisibility(View v, int visibility) {
        // Skips the call when the view already has that visibility.
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    public void loadImageById(Object imageObj, @IdRes int imageViewId, ImageLoader.ImageSource source) {
        // The looked-up view must be an ImageView; loading goes to the ImageLoader returned by
        // getInstance.
        loadImage(imageObj, (ImageView) getView(imageViewId), source);
    }

    public void loadImage(Object imageObj, ImageView imgView, ImageLoader.ImageSource source) {
        ImageLoader.getInstance().load(imageObj, imgView, source);
    }

    public void setClickListenerById(@IdRes int id, View.OnClickListener listener) {
        setClickListener(getView(id), listener);
    }

    public void setClickListener(final View v, final View.OnClickListener listener) {
        v.setOnClickListener(listener);
    }

}
