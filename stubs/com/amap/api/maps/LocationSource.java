// Stand-in for the map SDK (a renderer and a location device, not rebuilt here): the map's source of
// its own position.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
