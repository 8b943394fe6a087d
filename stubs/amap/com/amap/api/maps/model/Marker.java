// Stand-in for an AMap marker: its options (the stand-in map draws nothing).
package com.amap.api.maps.model;

public class Marker {
    private MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public void setMarkerOptions(MarkerOptions options) {
        mOptions = options;
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void showInfoWindow() {
    }
}
