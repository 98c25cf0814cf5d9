/*
 * Callback that BaseApplication calls with the new network type whenever it differs from the last.
 */
package com.quavitec.bzframeworkpublic.observer;

/**
 * 网络变化的监听者
 */
public interface NetworkListener {

    void onNetworkChanged(int networkStatus);
}
