/*
 * Base fragment hosting a TextureMapView. It binds the map from the inflated view and hands the
 * map's AMap to subclasses through initMap. It forwards resume, pause, saved state and destroy to
 * the map view. As a LocationSource, deactivate stops and releases any locationClient, and
 * onDestroy releases one that is still set.
 */
package com.velmevia.yxtms.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.velmevia.yxtms.R;

import java.lang.reflect.Field;

public abstract class BaseMapFragment extends CodeHandlingFragment implements LocationSource {

    protected TextureMapView mapView;
    protected AMap aMap;
    protected AMapLocationClient locationClient;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is created, so getView() returns it here. A layout without R.id.map
        // leaves mapView and aMap null and skips initMap.
        mapView = (TextureMapView) getView().findViewById(R.id.map);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            initMap();
        }
    }

    protected abstract void initMap();

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void deactivate() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Clearing the field stops onDestroy from releasing the same client a second time.
        locationClient = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null by reflection
            // after detach. A missing or inaccessible field is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_map_fragment;
    }
}
