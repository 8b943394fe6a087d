// Stand-in for AMap's marker options.
package com.amap.api.maps.model;

public class MarkerOptions {
    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private float mZIndex;
    private int mPeriod = 20;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        mPeriod = period;
        return this;
    }
}
