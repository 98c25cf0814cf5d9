/*
 * ListFragment specialised to rows held as Map<String, Object>, with a matching adapter type.
 */
package com.velmevia.yxtms.base;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;

import java.util.Map;

public abstract class SimpleListFragment extends ListFragment<BaseDataAdapter<Map<String, Object>>, Map<String, Object>> {
}
