/*
 * Variant of RefreshRecyclerFragment that uses the material layout and sends refresh stopping and
 * refresh listeners to UltimateMaterialRecyclerView. Its layout must hold that view type at the
 * shared recycler id, because getMaterialRecyclerView casts the cached view.
 */
package com.quavitec.bzframeworkui;

import com.quavitec.bzframeworkcomponent.listview.RefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateMaterialRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;

public abstract class MaterialRecyclerFragment<Adapter extends BaseDataAdapter<Data>, Data>
		extends RefreshRecyclerFragment<Adapter, Data> {
	@Override
	protected int getLayoutRes() {
		return R.layout.lay_simple_material_ultimate_recycle_view;
	}

	@Override
	public void stopRefreshing() {
		// Ends refreshing through finishRefreshing instead of clearing the base refreshing flag.
		getMaterialRecyclerView().finishRefreshing();
	}

	@Override
	public UltimateRefreshRecyclerView getRefreshRecyclerView() {
		return getMaterialRecyclerView();
	}

	@Override
	public void setRefreshListener(RefreshListener refreshListener) {
		getMaterialRecyclerView().setOnRefreshListener(refreshListener);
	}

	public UltimateMaterialRecyclerView getMaterialRecyclerView() {
		return (UltimateMaterialRecyclerView) super.getRefreshRecyclerView();
	}
}
