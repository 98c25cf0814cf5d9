/*
 * Callback that CompatPtrFrame calls on each registered listener when a refresh begins.
 */
package com.quavitec.bzframeworkcomponent.listview;

public interface RefreshListener {

    void onRefresh();
}
