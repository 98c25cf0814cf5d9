// Stand-in for the map SDK (a renderer and a location device, not rebuilt here): a location fix, or an
// error code when there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No fix: the platform has no last known location or no location permission. */
    public static final int ERROR_CODE_NO_LOCATION = 12;

    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** No geocoder runs here, so the city is not known. */
    public String getCity() {
        return "";
    }
}
