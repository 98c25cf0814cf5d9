/*
 * Contract for list hosts: a layout id for each item view type, plus reload.
 */
package com.quavitec.bzframeworkui;

/**
 * @param <Data>
 */
public interface ListSource<Data> {
	/**
	 * 根据条目类型返回其布局资源id
	 */
	int getItemLayout(int viewType);

	void reload();
}
