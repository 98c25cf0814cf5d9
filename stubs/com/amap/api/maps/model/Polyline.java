// Stand-in for the map SDK (a renderer and a location device, not rebuilt here): a drawn route.
package com.amap.api.maps.model;

public class Polyline {
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
