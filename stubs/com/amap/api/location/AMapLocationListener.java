// Stand-in for the map SDK (a renderer and a location device, not rebuilt here): receives fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
