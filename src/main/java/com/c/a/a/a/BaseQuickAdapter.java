/*
 * A RecyclerView adapter that shows item rows from `convert`, a single empty row when the list is
 * empty, or a load-more footer after the last item. Callers supply items through `setNewData` or
 * `addData`. A listener registered with `setOnLoadMoreListener` is asked for the next page when
 * the footer is bound. The result is then reported with `loadMoreComplete`, `loadMoreEnd` or
 * `loadMoreFail`. The `loading` flag and the footer's status together make sure each footer
 * showing sends one request.
 */
package com.c.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.c.a.a.a.loadmore.LoadMoreView;
import com.c.a.a.a.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter library's list adapter: one item layout bound by {@link #convert}, an empty view
 * shown when there is no data, and a load-more footer that asks its listener for the next page when
 * it shows.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * View types: item rows use 0, and the footer and empty row use their own fixed values, so
     * `getItemViewType` tells the three rows apart.
     */
    private static final int ITEM_VIEW = 0;
    private static final int LOADING_VIEW = 0x222;
    private static final int EMPTY_VIEW = 0x555;

    private final int layoutResId;
    private List<T> data;
    /**
     * The footer's status is kept here: default (waiting), loading, failed, or end.
     */
    private final LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private RequestLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnable;
    /**
     * Set when a page request is sent and cleared when a result is reported, so binding the footer
     * again does not send a second request.
     */
    private boolean loading;
    private FrameLayout emptyLayout;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes an empty one. A non-null list is stored as given, so `addData` adds
        // to the caller's own list.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one item to its row. */
    protected abstract void convert(K helper, T item);

    /**
     * Registering a listener also turns load-more on. The RecyclerView is used to post the request
     * outside of binding.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.loadMoreEnable = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public List<T> getData() {
        return data;
    }

    public void addData(List<T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void setNewData(List<T> newData) {
        // Replacing the data resets the flag and the footer status, so the footer of the new list
        // can request a page again.
        data = newData == null ? new ArrayList<T>() : newData;
        loading = false;
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** No more pages: the footer says so. */
    public void loadMoreEnd() {
        finishLoading(LoadMoreView.STATUS_END);
    }

    /** The page arrived: the footer waits to be shown again. */
    public void loadMoreComplete() {
        finishLoading(LoadMoreView.STATUS_DEFAULT);
    }

    /** The page failed: the footer offers a retry. */
    public void loadMoreFail() {
        finishLoading(LoadMoreView.STATUS_FAIL);
    }

    /**
     * Every outcome clears the flag before the status changes and the list refreshes.
     */
    private void finishLoading(int status) {
        loading = false;
        loadMoreView.setLoadMoreStatus(status);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        // The wrapper frame is created once with match-parent size and reused. Later calls only
        // swap its child.
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        // A view can have only one parent, so the empty view is detached from any earlier parent
        // before it is added.
        if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return emptyLayout != null && data.isEmpty();
    }

    private boolean showsFooter() {
        // The footer needs load-more to be on, a listener, and at least one item. It is hidden
        // when the end is reached and the footer is set to hide on end.
        return loadMoreEnable && loadMoreListener != null && !data.isEmpty()
                && !(loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END && loadMoreView.isLoadEndGone());
    }

    @Override
    public int getItemCount() {
        // An empty list with an empty view shows exactly one row, and no footer. Otherwise, for
        // example, 10 items with a footer give 11 rows: positions 0–9 are items and 10 is the
        // footer.
        if (showsEmpty()) return 1;
        return data.size() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return EMPTY_VIEW;
        return position < data.size() ? ITEM_VIEW : LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == EMPTY_VIEW) {
            // The one empty frame serves as the holder's view.
            view = emptyLayout;
        } else {
            int layout = viewType == LOADING_VIEW ? loadMoreView.getLayoutId() : layoutResId;
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        final K holder = (K) new BaseViewHolder(view);
        if (viewType == ITEM_VIEW) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the holder can be rebound. Clicks
                    // during a layout change, when it is NO_POSITION, are dropped.
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        } else if (viewType == LOADING_VIEW) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed page is retried by tapping the footer.
                    if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                        // The footer sits at position data.size(). Rebinding it in default status
                        // makes `onBindViewHolder` request the page again.
                        notifyItemChanged(data.size());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == ITEM_VIEW) {
            convert(holder, data.get(position));
        } else if (viewType == LOADING_VIEW) {
            // A request is sent only from the default status and only when no request is in
            // flight.
            if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT && !loading) {
                loading = true;
                loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                Runnable request = new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onLoadMoreRequested();
                    }
                };
                // Posting runs the listener after the current bind, so any data change it makes is
                // not notified while RecyclerView is binding. Without a RecyclerView the listener
                // runs at once.
                if (recyclerView != null) recyclerView.post(request);
                else request.run();
            }
            // The footer's views are updated for the status, including the loading status just
            // set.
            loadMoreView.convert(holder);
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
