package com.quavitec.core.init;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.observer.NetWorkBroadcastReceiver;
import com.quavitec.utils.FileUtils;

/**
 * The framework's last start-up step, run from the application's init().
 */
public final class Initializer {

    private Initializer() {
    }

    /**
     * Must run after BaseApplication has its instance, since the package name and the files
     * directory are read from it.
     */
    public static void init() {
        BaseApplication app = BaseApplication.getInstance();
        // Every folder argument is taken from the application; only the two subfolder names are
        // fixed here.
        FileUtils.setFolders(app.getPackageName(), "files", "images", app.getFilesDir().getPath());
        // Connectivity broadcasts reach only receivers registered from code (API 24+).
        app.registerReceiver(new NetWorkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
