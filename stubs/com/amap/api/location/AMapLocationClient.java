// Stand-in for the map SDK (a renderer and a location device, not rebuilt here): reports the platform
// LocationManager's freshest last known location, once or at the option's interval, on the main
// thread; with none it reports an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports only the newest cached last-known fix from any platform provider, where the SDK's client
 * requests fresh fixes; a device with no cached fix, or no permission, gets the no-location error
 * code instead.
 */
public class AMapLocationClient implements Runnable {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(this);
        started = true;
        handler.post(this);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(this);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    public void run() {
        if (!started) return;
        if (listener != null) listener.onLocationChanged(locate());
        if (option.isOnceLocation()) started = false;
        else handler.postDelayed(this, option.getInterval());
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        } catch (SecurityException e) {
            best = null;
        }
        return best != null ? new AMapLocation(best)
                : new AMapLocation(AMapLocation.ERROR_CODE_NO_LOCATION, "no location available");
    }
}
