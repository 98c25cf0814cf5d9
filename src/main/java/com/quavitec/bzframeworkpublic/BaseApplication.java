/*
 * Application base that sets up process-wide state once, in the main process only, and passes
 * connectivity changes on to registered listeners. onCreate checks the process, then stores the
 * singleton and the debuggable flag that Logger reads. It then records the starting network type
 * and calls the subclass's init() last. Network changes reach notifyNetworkChanged, which drops a
 * repeat of the stored type and calls each listener in the order it was added.
 */
package com.quavitec.bzframeworkpublic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.support.v4.app.FragmentManager;

import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.bzframeworkpublic.observer.NetworkListener;
import com.quavitec.bzframeworkpublic.observer.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {

    /**
     * Set only in the main process; getInstance() returns null in other processes and before
     * onCreate runs.
     */
    private static BaseApplication instance;

    private static boolean debuggable;

    /**
     * Holds -1 until onCreate stores the first reading from NetworkUtils.
     */
    private int networkType = -1;

    private List<NetworkListener> networkListeners = new ArrayList<>();

    /**
     * The main process is the one whose name equals the package name; a process declared with its
     * own name gets false here.
     */
    private boolean isMainProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == myPid && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Other processes return here, so in them instance stays null, debuggable stays false and
        // init() never runs.
        if (!isMainProcess()) return;
        instance = this;
        // Must be set before the Logger call below, since Logger prints only while this flag is
        // true.
        debuggable = checkDebuggable(instance);
        if (debuggable) {
            FragmentManager.enableDebugLogging(debuggable);
        }
        Logger.debug("App init:" + instance);
        networkType = NetworkUtils.getNetworkType(this);
        init();
    }

    /**
     * 主进程 onCreate 的最后一步调用，用于应用自身的初始化
     */
    protected abstract void init();

    public static BaseApplication getInstance() {
        return instance;
    }

    private boolean checkDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public void addNetworkListener(NetworkListener listener) {
        // A listener already in the list is not added again, so it still gets one callback per
        // change.
        if (!networkListeners.contains(listener)) networkListeners.add(listener);
    }

    public void removeNetworkListener(NetworkListener listener) {
        networkListeners.remove(listener);
    }

    public void notifyNetworkChanged(int networkType) {
        // Example: with 1 stored, a report of 1 returns here, while a report of 0 stores 0 and
        // notifies every listener.
        if (this.networkType == networkType) return;
        this.networkType = networkType;
        if (networkListeners != null && networkListeners.size() > 0) {
            for (NetworkListener networkListener : networkListeners) {
                networkListener.onNetworkChanged(networkType);
            }
        }
    }

    /**
     * 按类名获取组件类，找不到时返回 null
     */
    public Class getComponentClass() {
        // Loads the class by its fixed name through reflection; when it is not on the classpath
        // the stack trace is printed and null is returned. Subclasses may override this to supply
        // another class.
        try {
            // 默认
            return Class.forName("com.quavitec.bzframeworkcomponent.dialog.LoadingDialog");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
