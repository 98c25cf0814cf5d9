/*
 * Turns connectivity broadcasts into calls to BaseApplication.notifyNetworkChanged with the
 * current network type. The application then drops a repeated type and informs its listeners.
 */
package com.quavitec.bzframeworkpublic.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.log.Logger;

/**
 * 网络变化广播，把新的网络类型通知给 {@link BaseApplication}
 */
@SuppressWarnings("WeakerAccess")
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int networkType = NetworkUtils.getNetworkType(context);
            // Null outside the main process or before Application.onCreate; in that case the
            // change is dropped.
            if (BaseApplication.getInstance() != null) {
                Logger.debug("网络改变:" + networkType);

                BaseApplication.getInstance().notifyNetworkChanged(networkType);
            }
        }
    }
}
