/*
 * Request fragment that shows its data in a pull-to-refresh recycler view. initData sets up the
 * list in a fixed order and only then calls the base initData, so loadData runs with an adapter in
 * place. Without a custom adapter, DefaultAdapter sends item type, layout, holder creation and
 * binding back to this fragment's hooks. Replies also drive the refresh state: success stops the
 * refresh indicator, while any other reply clears the list during a refresh or ends a load-more
 * otherwise.
 */
package com.quavitec.bzframeworkui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.listview.RefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.WrapContentLinearLayoutManager;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;

import java.util.List;

public abstract class RefreshRecyclerFragment<Adapter extends BaseDataAdapter<Data>, Data>
		extends BaseRequestFragment implements ListHost<Adapter, Data> {
	private Adapter adapter;
	private UltimateRefreshRecyclerView refreshRecyclerView;

	@Override
	@CallSuper
	protected void initData(Bundle savedInstanceState) {
		// Order: reload hook, initView, empty view, layout manager, adapter, then base initData,
		// which may call loadData. setItemClickListener and the data setters need the adapter set
		// here.
		reload();
		initView();
		// A progress-bar empty view is the default, used only when the layout supplies none.
		if (getEmptyView() == null)
			setEmptyView(R.layout.empty_progressbar);
		setHasFixedSize(false);
		setLayoutManager(createLayoutManager());
		Adapter customAdapter = createAdapter();
		if (customAdapter == null) {
			// DefaultAdapter is cast to Adapter unchecked; it forwards every item hook to this
			// fragment.
			customAdapter = (Adapter) new DefaultAdapter(getContext());
		}
		setAdapter(customAdapter);
		super.initData(savedInstanceState);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.lay_simple_ultimate_refresh_recycle_view;
	}

	public void initView() {}

	/** Hook run first in initData, before the list is set up. */
	@Override
	public void reload() {}

	public Adapter createAdapter() {
		return null;
	}

	@NonNull
	public RecyclerView.LayoutManager createLayoutManager() {
		return new WrapContentLinearLayoutManager(getContext());
	}

	public void setAdapter(Adapter adapter) {
		UltimateRefreshRecyclerView rrv = getRefreshRecyclerView();
		// The field is set before attaching, so the span lookup and the data helpers use the same
		// adapter that the view shows.
		this.adapter = adapter;
		rrv.setAdapter(this.adapter);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public final void showEmptyView() {
		getRefreshRecyclerView().showEmptyView();
	}

	/** Shows the empty view while the list has no items. */
	public void refreshEmptyState() {
		// No adapter or zero adapter items shows the empty view; any item hides it.
		if (adapter == null || adapter.getAdapterItemCount() == 0) {
			showEmptyView();
		} else {
			getRefreshRecyclerView().hideEmptyView();
		}
	}

	public void setHasFixedSize(boolean hasFixedSize) {
		getRefreshRecyclerView().setHasFixedSize(hasFixedSize);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager glm = (GridLayoutManager) layoutManager;
			final int spanCount = glm.getSpanCount();
			glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Special positions, as the adapter reports them, fill a whole row; e.g. with
					// 3 spans a special position takes 3 and every other item takes 1. The adapter
					// field is read at lookup time, so setting the manager before the adapter
					// works.
					return adapter.isSpecialPosition(position) ? spanCount : 1;
				}
			});
		}
		getRefreshRecyclerView().setLayoutManager(layoutManager);
	}

	public RecyclerView getRecyclerView() {
		return getRefreshRecyclerView().mRecyclerView;
	}

	public <UR extends UltimateRefreshRecyclerView> UR getRefreshRecyclerView() {
		// The view is looked up once by id and cached; the generic cast lets subclasses take it as
		// their own subtype without a cast.
		if (refreshRecyclerView == null)
			refreshRecyclerView = (UltimateRefreshRecyclerView) findViewByIdCached(R.id.ultimate_recycler_view);
		return (UR) refreshRecyclerView;
	}

	public void removeCurrentItemDecoration() {
		getRefreshRecyclerView().removeItemDecoration(getRefreshRecyclerView().getCurrentItemDecoration());
	}

	public void setItemClickListener(BaseDataAdapter.ItemClickListener<Data> itemClickListener) {
		adapter.setOnItemClickListener(itemClickListener);
	}

	public void setLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener onLoadMoreListener) {
		getRefreshRecyclerView().setOnLoadMoreListener(onLoadMoreListener);
	}

	public final void setEmptyView(int layoutId) {
		getRefreshRecyclerView().setEmptyView(layoutId, UltimateRecyclerView.EMPTY_KEEP_HEADER);
	}

	public View getEmptyView() {
		return getRefreshRecyclerView().getEmptyView();
	}

	public void setRecyclerViewBackgroundColor(int colorResId) {
		getRefreshRecyclerView().setRecylerViewBackgroundColor(colorResId);
	}

	public boolean isRefreshing() {
		return getRefreshRecyclerView().isRefreshing();
	}

	public boolean isRefreshEnabled() {
		return getRefreshRecyclerView().isRefreshEnabled();
	}

	public void stopRefreshing() {
		getRefreshRecyclerView().setRefreshingFlag(false);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		getRefreshRecyclerView().setRefreshListener(refreshListener, new SwipeRefreshLayout.OnRefreshListener[0]);
	}

	public void clearAdapterData() {
		this.adapter.clear();
	}

	public void setData(List<Data> data) {
		this.adapter.addItems(data);
	}

	public void updateData(List<Data> data, boolean appending) {
		this.adapter.setItems(data, appending);
	}

	@Override
	public void onResponse(String json, int code, Object... tags) {
		// Only the success path reaches here, through dispatchRequest. It stops a running refresh
		// and leaves the items to the subclass override.
		if (isRefreshEnabled() && isRefreshing()) stopRefreshing();
	}

	@Override
	public void handleResponse(String json, int code, Object... tags) {
		// Non-success reply: during a pull refresh the indicator stops and old items are cleared;
		// otherwise the load-more is ended with onLoadMoreFinished(null). Then the base shows its
		// toast.
		boolean refresh = isRefreshEnabled() && isRefreshing();
		if (refresh) {
			stopRefreshing();
			clearAdapterData();
		} else {
			getRefreshRecyclerView().onLoadMoreFinished(null);
		}
		super.handleResponse(json, code, tags);
	}

	protected ItemViewHolder createViewHolder(ViewGroup parent, int layoutId,
	                                          BaseDataAdapter<Data> adapter) {
		// Inflated against the parent for its layout params but not attached, because the recycler
		// adds the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new ItemViewHolder(view, adapter);
	}

	protected abstract void bindViewHolder(Data data, ItemViewHolder holder, int position);

	protected void onViewHolderCreated(ItemViewHolder holder) {}

	/**
	 * Default single view type 0, so getItemLayout is asked only for type 0 unless this is
	 * overridden.
	 */
	protected int getItemType(int position, Data data) {
		return 0;
	}

	/**
	 * Forwards type, layout, holder creation, holder setup and binding to the fragment's hooks, so
	 * subclasses implement getItemLayout and bindViewHolder instead of writing an adapter.
	 */
	protected class DefaultAdapter extends BaseDataAdapter<Data> {
		public DefaultAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemType(int position) {
			return RefreshRecyclerFragment.this.getItemType(position, getItemAtPosition(position));
		}

		@NonNull
		@Override
		protected ItemViewHolder createItemHolder(ViewGroup parent, int layoutId,
		                                          BaseDataAdapter<Data> adapter) {
			return RefreshRecyclerFragment.this.createViewHolder(parent, layoutId, adapter);
		}

		@Override
		protected int getItemLayout(int type) {
			return RefreshRecyclerFragment.this.getItemLayout(type);
		}

		@Override
		protected void onItemHolderCreated(ItemViewHolder holder) {
			RefreshRecyclerFragment.this.onViewHolderCreated(holder);
		}

		@Override
		protected void bindItem(Data data, ItemViewHolder holder, int position) {
			RefreshRecyclerFragment.this.bindViewHolder(data, holder, position);
		}
	}
}
