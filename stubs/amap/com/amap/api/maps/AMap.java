// Stand-in for the AMap map controller: keeps the camera, reports camera moves to its
// listener and, once location is enabled, the device position. The position is a setting: the
// system property "amap.location" ("latitude,longitude"), by default the first place in
// com/amap/api/services/poisearch/pois.csv.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.poisearch.PoiSearch;


public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnMyLocationChangeListener mLocationListener;
    private OnCameraChangeListener mCameraListener;
    private CameraPosition mCamera;
    private boolean mLocationEnabled;

    /**
     * The style is ignored here, unlike AMap, which applies it to the location dot.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mLocationEnabled = enabled;
        if (enabled) {
            // One fixed position is posted for each enabling call, unlike AMap, which keeps
            // reporting device fixes.
            mHandler.post(() -> {
                if (mLocationEnabled && mLocationListener != null) {
                    mLocationListener.onMyLocationChange(myLocation());
                }
            });
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    /**
     * The camera moves at once, unlike AMap, which animates it before the finish callback.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
            mCameraListener.onCameraChangeFinish(mCamera);
        }
    }

    private static Location myLocation() {
        String setting = System.getProperty("amap.location");
        String[] latLon = setting != null ? setting.split(",") : PoiSearch.firstPlace();
        Location location = new Location("amap");
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        return location;
    }
}
